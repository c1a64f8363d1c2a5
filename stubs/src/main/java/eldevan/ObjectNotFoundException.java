/*
 * Stand-in for the identity platform's ObjectNotFoundException, which can't be had.
 */
package eldevan;

public class ObjectNotFoundException extends ConnectorException {

    public ObjectNotFoundException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
