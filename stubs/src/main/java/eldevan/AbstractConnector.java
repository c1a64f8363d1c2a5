/*
 * Stand-in for the identity platform's connector base class, which can't be had. It holds what
 * the platform hands a connector: the configuration, the object type and that type's schema.
 */
package eldevan;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConnector implements Connector {

    protected ConnectorConfig config;
    protected String objectType;
    /** The schema of the current object type; set whenever the configuration or the type is set. */
    protected Schema schema;

    public void setConfiguration(ConnectorConfig config) {
        this.config = config;
        updateSchema();
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
        updateSchema();
    }

    private void updateSchema() {
        schema = (config != null && objectType != null) ? config.getSchema(objectType) : null;
    }

    public String getObjectType() {
        return objectType;
    }

    /** A new modifiable list holding "account". */
    public List<String> getSupportedObjectTypes() {
        List<String> types = new ArrayList<String>();
        types.add("account");
        return types;
    }

    public List<Feature> getSupportedFeatures(String objectType) {
        return new ArrayList<Feature>();
    }
}
