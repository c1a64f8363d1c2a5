/*
 * Stand-in for the identity platform's InvalidResponseException, which can't be had.
 */
package eldevan;

public class InvalidResponseException extends ConnectorException {

    public InvalidResponseException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
