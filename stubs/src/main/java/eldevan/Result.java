/*
 * Stand-in for the identity platform's operation result, which can't be had: a status, messages
 * and the object read back.
 */
package eldevan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Result {

    public enum Status {
        Committed, Failed
    }

    private final Status status;
    private final List<String> messages = new ArrayList<String>();
    private Map<String, Object> object;

    public Result(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void add(String message) {
        messages.add(message);
    }

    public void add(List<String> messages) {
        this.messages.addAll(messages);
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isFailed() {
        return status == Status.Failed;
    }

    public void setObject(Map<String, Object> object) {
        this.object = object;
    }

    public Map<String, Object> getObject() {
        return object;
    }
}
