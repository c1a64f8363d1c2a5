/*
 * Stand-in for the identity platform's InvalidConfigurationException, which can't be had.
 */
package eldevan;

public class InvalidConfigurationException extends ConnectorException {

    public InvalidConfigurationException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
