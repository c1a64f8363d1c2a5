/*
 * Stand-in for the identity platform's connector exception, which can't be had: a failure with
 * an optional suggestion for the user.
 */
package eldevan;

public class ConnectorException extends RuntimeException {

    private String detailedError;
    private String possibleSuggestion;

    public ConnectorException(String message, String possibleSuggestion, Throwable cause) {
        super(message, cause);
        this.possibleSuggestion = possibleSuggestion;
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }

    /** Once set, this is the message. */
    public void setDetailedError(String detailedError) {
        this.detailedError = detailedError;
    }

    @Override
    public String getMessage() {
        return detailedError != null ? detailedError : super.getMessage();
    }

    public void setPossibleSuggestion(String possibleSuggestion) {
        this.possibleSuggestion = possibleSuggestion;
    }

    public String getPossibleSuggestion() {
        return possibleSuggestion;
    }
}
