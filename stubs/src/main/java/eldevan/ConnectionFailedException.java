/*
 * Stand-in for the identity platform's ConnectionFailedException, which can't be had.
 */
package eldevan;

public class ConnectionFailedException extends ConnectorException {

    public ConnectionFailedException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
