/*
 * Stand-in for the identity platform's AuthenticationFailedException, which can't be had.
 */
package eldevan;

public class AuthenticationFailedException extends ConnectorException {

    public AuthenticationFailedException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
