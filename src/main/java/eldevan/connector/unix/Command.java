package eldevan.connector.unix;

import java.util.Map;

/**
* A Command created for Unix hosts
*/
public class Command
{
    private String commandString;
    /**
     * Package-private with no accessor; it starts false until this package sets it.
     */
    boolean noOptAdded;
    private Map<String,String> expectedResult;

    /**
     * @param str value for CommandString
     */
    public void setCommandString(String str)
    {
        commandString = str;
    }

    /**
     * @return value for CommandString
     */
    public String getCommandString()
    {
        return this.commandString;
    }

    /**
     * @param er value for Map expResult
     */
    public void setExpResult(Map<String,String> er)
    {
        // Keeps the caller's map itself, so later changes to it show through getExpResult.
        this.expectedResult = er;
    }

    /**
     * @return value for Map expResult
     */
    public Map<String,String> getExpResult()
    {
        return this.expectedResult;
    }

}
