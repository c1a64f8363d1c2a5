/*
 * Stand-in for the identity platform's connector API, which can't be had: the interface that
 * the platform calls on a connector plug-in. Only the members that the connector and the host
 * program use.
 */
package eldevan;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface Connector {

    /** One constant per optional operation. */
    enum Feature {
        AUTHENTICATE, CREATE, DELETE, DISABLE, ENABLE, SET_PASSWORD, UNLOCK, UPDATE
    }

    void setConfiguration(ConnectorConfig config);

    void setObjectType(String objectType);

    String getObjectType();

    List<String> getSupportedObjectTypes();

    List<Feature> getSupportedFeatures(String objectType);

    void testConnection();

    Iterator<Map<String, Object>> iterate(Filter filter);

    Map<String, Object> read(String nativeIdentifier);

    Result create(String nativeIdentifier, List<Item> items);

    Result update(String nativeIdentifier, List<Item> items);

    Result delete(String nativeIdentifier, Map<String, Object> options);

    Result enable(String nativeIdentifier, Map<String, Object> options);

    Result disable(String nativeIdentifier, Map<String, Object> options);

    Result unlock(String nativeIdentifier, Map<String, Object> options);

    Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration,
            Map<String, Object> options);

    Map<String, Object> authenticate(String identity, String password);

    void close();
}
