/*
 * Stand-in for the identity platform's InvalidRequestException, which can't be had.
 */
package eldevan;

public class InvalidRequestException extends ConnectorException {

    public InvalidRequestException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
