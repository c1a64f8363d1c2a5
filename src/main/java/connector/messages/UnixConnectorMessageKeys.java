/*
 * Declares an empty interface with no constants or methods yet.
 */
package connector.messages;

public interface UnixConnectorMessageKeys {

}
