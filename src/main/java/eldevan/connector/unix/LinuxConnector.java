/*
 * Reads Linux accounts and groups by running shell commands over the SSH channel held in
 * m_objSshComm. For an account, read() connects, loads the passwd, shadow and group column layouts
 * with initialize(), and greps the user's lines from /etc/passwd and /etc/shadow. It then splits
 * those lines by the layouts and fills an attribute map for the account schema. The primary group,
 * secondary groups, lock and disable status and last login are added by further commands. Every
 * command follows the same order: setCommand, then sshCommandExecute, then getResult or the return
 * value, then getShellExecutionStatus compared with EXITSUCCESS or NORECORDFOUND.
 */
package eldevan.connector.unix;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import eldevan.Connector;
import eldevan.ConnectorException;
import eldevan.InvalidConfigurationException;
import eldevan.InvalidResponseException;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;

public class LinuxConnector extends UnixConnector
{
    String internalID;

    public final String ATTR_PASSWORD = "Password";
    /**
     * Names the last passwd column in the default layout. read() also uses it to strip a carriage
     * return from that value.
     */
    public final String ATTR_SHELL    = "shell";

    /**
     * The lengths of these paths are used to skip the "path:" prefix that grep puts before each
     * matching line when it searches more than one file.
     */
    public final String PASSWD_F = "/etc/passwd";
    public final String SHADOW_F = "/etc/shadow";
    /**
     * -w makes grep match the name only as a whole word. The awk filter built in
     * getUserInformation then narrows the match to the name column.
     */
    public final String GREP_COMMAND      = "grep -w ";
    public final String AWK_COMMAND       = "awk -F ";
    /**
     * Prints the name, not the number, of the user's primary group.
     */
    public final String PRIM_GROUP_ID_COMMAND = "id -g -n ";

    /**
     * The three layouts stay null until initialize() fills them from configuration or the
     * defaults. Each position names the column at the same index of a file line.
     */
    private String[]     m_shadowDBFormat = null;
    private List<String> m_pwdDBFormat = null;
    private List<String> m_groupDBFormat = null;

    /**
     * Comma-separated prefixes. A shadow password value starting with any of them marks the
     * account disabled, unless configuration gives its own list.
     */
    private static final String DEFAULT_DISABLE_STATUS_CHARS = "!,*";
    private static ConnectorLogger log = ConnectorLogger.getLogger(LinuxConnector.class);

    /**
     * Sets the default layouts in file column order: seven passwd columns, four group columns and
     * eight shadow columns. It then calls loadDefaultInfo with this class name, after
     * RUN_FOR_CONNECTOR has been set.
     */
    public LinuxConnector()
    {
        super();
        ArrayList<String> tempList = new ArrayList<String>();
        tempList.add( "username" );
        tempList.add( "password" );
        tempList.add( "uid" );
        tempList.add( "primgrp" );
        tempList.add( "comment" );
        tempList.add( "home" );
        tempList.add( ATTR_SHELL );

        // Wrapped as unmodifiable because initialize() hands this same list to m_pwdDBFormat when
        // configuration has none.
        DEF_PWD_DB_FORMAT = Collections.unmodifiableList(tempList);
        ArrayList<String> tempList1 = new ArrayList<String>();
        tempList1.add( "name" );
        tempList1.add( "password" );
        tempList1.add( "id" );
        tempList1.add( "memberlist" );
        DEF_GROUP_DB_FORMAT = Collections.unmodifiableList(tempList1);

        // Index 0 is the user name, which read() skips. Index 1, "password", is the entry
        // isDisabledStatus reads by default.
        String[] tempShadowDBFormat = {"username", "password", "pwdlastchg", "pwdmin", "pwdmax",
                                       "pwdwarn", "inactive", "expiration"};

        DEF_SHADOW_DB_FORMAT = tempShadowDBFormat;

        RUN_FOR_CONNECTOR = "LINUX";

        loadDefaultInfo(this.getClass().getName());
    }

    /**
     * Returns every Feature value whatever objectType is passed.
     */
    public List<Connector.Feature> getSupportedFeatures(String objectType)
    {
        return Arrays.asList(Connector.Feature.values());
    }

    @Override
    public List<String> getSupportedObjectTypes()
    {
	// Takes the superclass list and appends "group", so groups are offered next to the inherited
	// types.
	List<String> types = super.getSupportedObjectTypes();
	types.add( "group" );
	return types;
    }

    /**
     * Returns null when objectType is neither "account" nor "group", because attMap is only
     * assigned in those two branches.
     */
    @Override
    public Map<String,Object> read( String nativeIdentifier )
    {
        Map<String,Object> attMap = null;
        String result = null;
        Schema acctSchema = null;
        String groupAttribute = null;
        HashMap<String,String> shadowAttributes = null;
        String [] pwdRow = null;

        try
        {
            // The channel must be set up and logged in before any of the commands below can run.
            m_objSshComm.init(config);
            unixLogin();
            if( "account".equals( objectType ) )
            {
                attMap = new HashMap<String, Object>();
                acctSchema = config.getSchema( "account" );

                // Must run before the parsing below, which indexes m_shadowDBFormat and
                // m_pwdDBFormat.
                initialize();
                // The sudo cache is only built when the schema lists sudoCommands, and
                // populateSudoCommands below reads it.
                if(acctSchema.getAttributeNames().contains("sudoCommands")){
                    initSudoCommandCache();
                }

                // Null comes back when the name contains shell metacharacters; here that is
                // reported as not found.
                result = getUserInformation( nativeIdentifier );
                if( result == null )
                    throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);

                String passwdSearch = "/etc/passwd:";
                String shadowSearch = "/etc/shadow:";
                // Example result: "/etc/passwd:bob:x:1001:1001::/home/bob:/bin/bash", a line
                // break, then "/etc/shadow:bob:!:19000:0:99999:7:::". Here pwdPos is 0 and
                // shadowPos is the start of the second line. A shadowPos of 0 means the shadow
                // line came first.
                int pwdPos = result.indexOf(passwdSearch);
                int shadowPos = result.indexOf(shadowSearch);
                if(pwdPos == -1 || shadowPos == -1 || shadowPos == 0)
                {
                    log.error(() -> "User not found in password/shadow file");
                    throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
                }
                // Skips "/etc/passwd:" (11 + 1 = 12 characters) and stops one character before the
                // shadow prefix to drop the line break. With CRLF output the "\r" stays at the end
                // of this record.
                String pwdRec = result.substring(pwdPos + PASSWD_F.length()+1, shadowPos-1);
                if(pwdRec == null)
                    throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);

                pwdRow = pwdRec.split(":");

                // Runs to the end of the output. getUserInformation trimmed that output, so there
                // is no trailing line break.
                String shadowRec = result.substring(shadowPos + SHADOW_F.length()+1);
                if(shadowRec != null)
                {
                    String [] tokens = shadowRec.split(":");
                    shadowAttributes = new HashMap<String, String>();
                    // Starts at 1 so the user name is not stored. split drops trailing empty
                    // strings, so "bob:!:19000:0:99999:7:::" gives six tokens: "pwdlastchg" maps
                    // to "19000", and "inactive" and "expiration" are left out of the map.
                    for(int i = 1; i < tokens.length; ++i)
                    {
                        shadowAttributes.put(m_shadowDBFormat[i], tokens[i]);
                    }
                }
                // Confirms the first passwd column equals the requested name exactly before any
                // attribute is taken from this row.
                if(pwdRow == null || !nativeIdentifier.equals(pwdRow[0]))
                    throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);

                String[] finalPwdRow = pwdRow;
                log.debug(() -> "Getting primary group info for = " + finalPwdRow[0]);
                // Replaces column 3, the numeric group id and "primgrp" in the default layout,
                // with the group name, so that attribute is read as a name.
                pwdRow[3] = getPrimaryGroupInformation( pwdRow[0] );
                log.debug(()-> "Primary group fetch complete = " + finalPwdRow[3] );


                // Returns the secondary groups with spaces turned into commas, for example
                // "wheel,docker", or null when the command printed no value.
                groupAttribute = getOldAccountAttributeValue(nativeIdentifier, "groups", true);

                List<Schema.Attribute> schemaAttrs = acctSchema.getAttributes();

                Iterator<Schema.Attribute> schemaAttrsIter = schemaAttrs.iterator();
                Schema.Attribute attribute = null ;
                // Multi-valued attributes handle only "groups" and "sudoCommands". Single-valued
                // ones are looked up in the shadow map first and then in the passwd row, so a name
                // found in both wins with the passwd value. "password" is in both default layouts,
                // so it ends up as the passwd column, for example "x".
                while(schemaAttrsIter.hasNext())
                {
                    attribute  = schemaAttrsIter.next();
                    String attrValue = null;
                    Schema.Attribute finalAttribute = attribute;
                    log.debug(()-> "Current attribute = " + finalAttribute.getName());
                    if(attribute.isMulti())
                    {
                        if(attribute.getName().equals("groups"))
                        {
                            if(groupAttribute != null)
                            {
                                // "wheel,docker" is stored as a two-element list, while a single
                                // group such as "wheel" is stored as a plain String.
                                if(groupAttribute.contains(","))
                                {
                                    List<String> groupList = Arrays.asList(groupAttribute.split(","));
                                    attMap.put("groups", groupList);
                                }
                                else
                                {
                                    attMap.put("groups", groupAttribute);
                                }
                            }
                        }
                        else if("sudoCommands".equals(attribute.getName()))
                        {
                            populateSudoCommands(finalPwdRow[0], attMap);
                        }
                    }
                    else
                    {
                        if(shadowAttributes != null)
                        {
                            attrValue = shadowAttributes.get(attribute.getName());
                            if(attrValue != null)
                            {
                                String finalAttrValue = attrValue;
                                log.debug(()-> "Found in Shadow, value: " + finalAttrValue);
                                attMap.put(attribute.getName(), attrValue);
                            }
                        }
                        int kwdIndex = -1;
                        // The length check is needed because split drops trailing empty columns.
                        // For example, "bob:x:1001:1001::/home/bob:" gives six elements, so
                        // "shell" at index 6 is skipped.
                        if ( (kwdIndex = m_pwdDBFormat.indexOf(attribute.getName())) != -1  && kwdIndex < pwdRow.length)
                        {
                            attrValue = pwdRow[kwdIndex];
                            if(attrValue !=null)
                            {
                                String finalAttrValue = attrValue;
                                log.debug(()-> "Found in passwd, value: " + finalAttrValue);
                                // The shell is the last passwd column, so it carries the "\r" left
                                // over from CRLF output.
                                if (attribute.getName().equals(ATTR_SHELL))
                                {
                                    attrValue = attrValue.replace("\r", "");
                                }
                                attMap.put(attribute.getName(), attrValue);
                            }
                        }
                    }
                }
                getSystemInformation();
                // Passes null user attributes. The lock check uses the name, and the disable check
                // uses the shadow map.
                AccountStatus accountStatus = getAccountActiveStatus(shadowAttributes, null, nativeIdentifier);
                log.debug(()-> "Lock status for account: " + accountStatus.getLockStatus());
                log.debug(()-> "Disable status for account: " + accountStatus.getDisableStatus());
                // Status values go under the fixed keys "*locked*" and "*disabled*" next to the
                // schema attributes.
                attMap.put("*locked*", accountStatus.getLockStatus());
                attMap.put("*disabled*", accountStatus.getDisableStatus());
                // Reassigns the inherited schema field. The last login is only fetched, as one
                // more command, when the schema lists "lastLogin".
                schema = config.getSchema("account");
                if (schema != null)
                {
                    List<String> schemaList = schema.getAttributeNames();
                    if (schemaList != null)
                    {
                        if (schemaList.contains("lastLogin"))
                        {
                            getLastLoginTime(attMap, nativeIdentifier);
                        }
                    }
                }
            }
            else if("group".equals( objectType ))
            {
                attMap = readGroup( nativeIdentifier );
            }
        }
        catch (ConnectorException e) {
            // A ConnectorException is logged and rethrown as it is. Any other exception is wrapped
            // below with the object type and name in the message.
            log.error(()-> "Failed to read the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), e);
            throw e;
        }
        catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to read the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), null, e);
            log.error(()-> ex.getMessage(), ex);
            throw ex;
        }
        finally{
            // Cleared after every read, whether it succeeded or failed, so a request to skip the
            // lock check covers one read at most.
            skipAccountLockStatus = false;
        }

        return attMap;
    }

    private Map<String, Object> copy(Map<String, Object> obj)
    {
        // Makes a shallow copy into a new HashMap; a null map gives null.
        return null != obj ? new HashMap<String, Object>(obj) : null;
    }

    public static void dump()
    {
    }

    /**
     * Runs the configured "get.oldaccountval" command for the user and expects output of the form
     * "field:values". For example, "bob : wheel docker" gives the second token " wheel docker",
     * which is trimmed to "wheel docker" and returned as "wheel,docker". Output with no second
     * token returns null. A status other than EXITSUCCESS throws InvalidResponseException.
     */
    @Override
    public String getOldAccountAttributeValue(String userName, String key, Boolean account)
    {
        String token = ":";
        String value = null;
        String field = null;
        String cons = null;

        CommandBuilder cmdObj = new CommandBuilder("get.oldaccountval", config, m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(userName);

        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(()-> "Command - Read Old Value: " + cmd.getCommandString());
        m_objSshComm.sshCommandExecute();
        String output = m_objSshComm.getResult();
        String strStatus = m_objSshComm.getShellExecutionStatus();

        if (strStatus.equals(EXITSUCCESS) && output != null)
        {
            // StringTokenizer skips empty tokens between adjacent colons, so "bob::wheel" still
            // yields "wheel" as the second token.
            StringTokenizer st = new StringTokenizer(output, token);
            try
            {
                field = st.nextToken();
                value = st.nextToken();
            }
            catch(NoSuchElementException e)
            {
                String finalField = field;
                log.warn(()-> "Value null for Attribute = " + finalField);
                return null;
            }

            cons = value.trim();
            cons = cons.replace(' ', ',');

            if (cons !=null)
            {
                return cons ;
            }
            else
            {
                return cons ;
            }
        }
        else
        {
            throw new InvalidResponseException("Command failed. Cannot collect user's membership (secondary). Status: " + strStatus + ". Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }
    }

    /**
     * Lock status comes from comparing the failed-login count with the deny= threshold. The check
     * is skipped, leaving false, when skipAccountLockStatus is set or the name contains shell
     * metacharacters. Disable status is always taken from the shadow map.
     */
    public AccountStatus getAccountActiveStatus(Map<String, String> shadowAttributes, Map<String, Object> userAttributes, String userName)
    {
        String cmdPrefix = "";
        Command cmd = null;
        StringBuilder strSysLimitCmd = new StringBuilder();
        StringBuilder strFaillogCmd = new StringBuilder();
        StringBuilder combinedCommand = new StringBuilder();

        String[] tokens=null;
        String[] finalOutput;
        CommandBuilder cmdObj = null;

        AccountStatus actStatus = new AccountStatus();

        actStatus.disableStatus = false;
        actStatus.lockStatus    = false;

        if(!skipAccountLockStatus && (userName == null || !canShellInjection(userName)))
        {
            cmdObj = new CommandBuilder("get.loginsyslimit", config, m_defaultCommandInfo);
            cmd = cmdObj.buildCommand();
            // Keeps only the lines of the login-limit output that mention the deny= threshold.
            strSysLimitCmd.append(cmd.getCommandString()).append(" | grep deny=");

            cmdObj = new CommandBuilder("get.userfailedlogin", config, m_defaultCommandInfo);
            cmd = cmdObj.buildCommand();
            strFaillogCmd.append(cmd.getCommandString()).append(" --user ").append(userName);

            // Only the failed-login half of the combined command gets the prefix. It is CmdPrefix
            // from configuration plus a space, or "sudo " when that key is absent.
            if(m_isSudoUser)
            {
                cmdPrefix = config.getString( "CmdPrefix" );
                if(cmdPrefix == null)
                {
                    cmdPrefix = "sudo ";
                }
                else
                {
                    cmdPrefix += " ";
                }
            }

            // The "&&" makes the failed-login query run only if grep found a deny= line, since
            // grep exits non-zero without a match.
            combinedCommand.append(strSysLimitCmd.toString()).append(" && ").append(cmdPrefix).append(strFaillogCmd.toString());
            // Reuses the failed-login Command object to hold the combined string, which the error
            // message below reports.
            cmd.setCommandString(combinedCommand.toString());

            m_objSshComm.setCommand(cmd.getCommandString());
            String finalCmd = cmd.getCommandString();
            log.debug(()-> "Command - Get system max login limit and failed login count: " + finalCmd);
            m_objSshComm.sshCommandExecute();
            String output = m_objSshComm.getResult();
            String strStatus = m_objSshComm.getShellExecutionStatus();

            if (strStatus.equals(EXITSUCCESS) && output != null )
            {
                int nFailedLoginCount = 0;
                int maxLoginLimit = 9999; // used when no deny= setting is found

                // Splits on LF or CRLF so each line can be checked on its own.
                finalOutput = output.split("\\r?\\n");

                if(finalOutput != null && finalOutput.length >= 2) // the deny= line(s), then the failed-login report
                {
                    boolean found = false;

                    // Takes the first uncommented deny token. For example, "auth required
                    // pam_faillock.so deny=3" splits on spaces into a token "deny=3", giving a
                    // threshold of 3.
                    for(int count = 0; count < finalOutput.length;)
                    {
                        // A line holding the grep command and commented-out settings must not be
                        // taken for the active deny= value.
                        if(finalOutput[count].trim().contains("grep deny=") || finalOutput[count].trim().startsWith("#"))
                        {
                            ++count;
                            continue;
                        }

                        tokens = finalOutput[count].split(" ");

                        if(tokens != null)
                        {
                            for(int i = 0; i < tokens.length; ++i)
                            {
                                if(tokens[i].startsWith("deny"))
                                {
                                    String[] pair = tokens[i].split("=");
                                    if(pair.length > 1)
                                    {
                                        // A value that is not a number throws
                                        // NumberFormatException, which read() wraps in a
                                        // ConnectorException.
                                        maxLoginLimit  = Integer.parseInt(pair[1]);
                                        found = true;
                                        break;
                                    }
                                }
                                else if(tokens[i].contains("deny"))
                                {
                                    String[] pair = tokens[i].split("=");
                                    if(pair.length > 1 && pair[1].contains("\u001b[m\u001b[K"))
                                    {
                                        pair[1] = pair[1].replace("\u001b[m\u001b[K", "");
                                        maxLoginLimit  = Integer.parseInt(pair[1]);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if(found)
                            {
                                break;
                            }
                        }
                        ++count;
                    }

                    // Two report formats are read. faillock prints a header line starting with
                    // "When ", then one line per failure. With deny=3 and the header at index 1 of
                    // 5 lines, 5 - (1 + 1) = 3 records, and 3 <= 3 marks the account locked.
                    if( strFaillogCmd.toString().contains("faillock"))
                    {
                        for(int count = 0; count < finalOutput.length; ++count)
                        {
                            if(finalOutput[count].trim().startsWith("When "))
                            {
                                if (maxLoginLimit  <= (finalOutput.length -(count + 1)) )
                                {
                                    actStatus.lockStatus = true;
                                    log.debug(() -> "Account " + userName +  ", Status: Locked");
                                }
                                break;
                            }
                        }
                    }
                    else
                    {
                        // For the other format the last line is read, with runs of whitespace
                        // collapsed. Its second column is the failure count, so "bob 4 0" gives 4,
                        // which locks the account when the threshold is 4 or less.
                        tokens = finalOutput[finalOutput.length - 1].replaceAll("\\s+", " ").split("\\s");

                        if(tokens != null && tokens.length >= 2)
                        {
                            nFailedLoginCount =  Integer.parseInt(tokens[1].trim());
                            if (maxLoginLimit    <= nFailedLoginCount )
                            {
                                actStatus.lockStatus = true;
                                log.debug(() -> "Account " + userName +  ", Status: Locked");
                            }
                        }
                    }
                }
            }
            else if(strStatus.equals(NORECORDFOUND))
            {
                // When no record is found, only a warning is logged and the account stays
                // unlocked.
                log.warn(()-> "Cannot collect user's activeness information. Status :" + strStatus + " , Output: " + output);
            }
            else
            {
                throw new InvalidResponseException("Command failed. Cannot collect user's activeness information. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
            }
        }
        // Runs even when the lock check was skipped, because it needs no command.
        actStatus.disableStatus = isDisabledStatus(shadowAttributes, userName);

        return actStatus;
    }

    /**
     * Takes lock status from acctStatusMap, which is looked up and not built here, instead of
     * running commands. A user missing from the map, or a null map, counts as unlocked. Disable
     * status is computed as in getAccountActiveStatus.
     */
    @Override
    public AccountStatus getAccountStatus(Map<String, String> shadowAttributes, Map<String, Object> userAttributes, String userName)
    {
        AccountStatus actStatus = new AccountStatus();

        actStatus.disableStatus = false;
        actStatus.lockStatus    = false;

        Boolean status = null;

        if(acctStatusMap != null)
        {
           status = acctStatusMap.get(userName);
        }

        if(status != null)
        {
             actStatus.lockStatus = status;
        }
        actStatus.disableStatus = isDisabledStatus(shadowAttributes, userName);

        return actStatus;
    }

    /**
     * An empty or absent shadow map, or an empty password value, gives false. Otherwise each
     * configured prefix is trimmed and compared. With the default "!,*", the values "!!" and "*"
     * are disabled, and a hashed value is not.
     */
    private boolean isDisabledStatus(Map<String, String> shadowAttributes, String userName)
    {
    	boolean isDisabled = false;
        if(!Util.isEmpty(shadowAttributes))
        {
            // The password is looked up under the name at index 1 of the configured shadow
            // format, "password" by default.
            Object shadowFormat = config.getAttribute("ShadowDBFormat");
            String passwordValue = shadowAttributes.get(shadowFormat instanceof List ? ((List<String>) shadowFormat).get(1) : DEF_SHADOW_DB_FORMAT[1]);
            if(Util.isNotNullOrEmpty(passwordValue))
            {
                // Configuration may replace the default list with its own comma-separated
                // prefixes.
                String disableChars = config.getString("get.accountDisableStatusChars");
                if(disableChars == null) {
                	disableChars =  DEFAULT_DISABLE_STATUS_CHARS ;
                }

                String[] accountDisableChars = disableChars.split(",");
                for(String disableChar: accountDisableChars) {
                	if(passwordValue.startsWith(disableChar.trim()))
                	{
                		log.debug(() -> "Account " + userName + ", Status: Disabled");
                		isDisabled = true;
                		break;
                	}
                }
            }
        }
        return isDisabled;
    }

    /**
     * Runs lastlog for the user, filters by name, and uses awk to print either the "**Never logged
     * in" words or the date columns 4 to 9. A name with shell metacharacters is skipped with a
     * warning, and no "lastLogin" entry is added.
     */
    public void getLastLoginTime(Map<String,Object> attMap, String userName)
    {
        String lastLogStr = "/usr/bin/lastlog -u ";
        String grepStr = " | grep -s ";
        String awkStr = " | awk '{if ($2 == \"**Never\") print $2,$3,$4; else print $4,$5,$6,$7,$8,$9}'";
        if(userName != null && canShellInjection(userName))
        {
            log.warn(()-> "Cannot collect recent login time report for user: " + userName);
            return;
        }
        String command =lastLogStr+userName+grepStr+userName+awkStr;

        m_objSshComm.setCommand(command);
        log.debug(()-> "Command- Read last login time for user: " + command);
        m_objSshComm.sshCommandExecute();
        String output = m_objSshComm.getResult();
        String shellStatus = m_objSshComm.getShellExecutionStatus();

        if(shellStatus.equals(EXITSUCCESS) && null != output)
        {
            String strOutResult = null;
            // Where the output echoes the awk program, which ends with '}', the result follows it;
            // else (pos is -1) the output is read whole.
            int pos = output.lastIndexOf('}');
            if(pos == 1)
            {
               strOutResult = "";
            }
            else
            {
               // Quotes and line breaks are removed from the date text.
               strOutResult = output.substring(pos+1,output.length()).trim().replace("'", "").replace("\r", "").replace("\n", "");
            }
            String finalStrOutResult = strOutResult;
            log.debug(() -> "Last log time: " + finalStrOutResult);
            // On failure nothing is put under "lastLogin"; only a warning is logged.
            attMap.put("lastLogin", strOutResult);
        }
        else
        {
            log.warn(()-> "Command failed. Cannot collect user's recent login time report. Status: " + shellStatus + " , Output: " + output);
        }
    }

    /**
     * Runs the configured "changepassword.resetmode" command for the account. Any status other
     * than EXITSUCCESS throws InvalidResponseException with the command text.
     */
    @Override
    protected void setPasswordInResetMode(String nativeIdentifier) {

        CommandBuilder cmdObj = new CommandBuilder("changepassword.resetmode", config, m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(nativeIdentifier);

        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(()-> "Command - Set password in reset mode: " + cmd.getCommandString());
        String output = m_objSshComm.sshCommandExecute();
        String status = m_objSshComm.getShellExecutionStatus();

        if(!status.equals(EXITSUCCESS))
        {
            throw new InvalidResponseException("Command failed. Status: " + status + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - "+cmd.getCommandString(), null);
        }
        log.debug(()-> "Set password for the account: " + nativeIdentifier + " is successful.");
    }

    /**
     * Returns true when the name contains any of ; | & $ ` " ' \ < > or a line break. Callers test
     * for null first, since indexOf on null would throw NullPointerException.
     */
    boolean  canShellInjection(String nativeIdentifier)
    {
        if((nativeIdentifier. indexOf(';') != -1) || (nativeIdentifier.indexOf('|') != -1) ||
           (nativeIdentifier.indexOf('&') != -1) || (nativeIdentifier.indexOf('$') != -1) ||
           (nativeIdentifier.indexOf('`') != -1) || (nativeIdentifier.indexOf('"') != -1) ||
           (nativeIdentifier.indexOf('\'') != -1) || (nativeIdentifier.indexOf('\\') != -1) ||
           (nativeIdentifier.indexOf('<') != -1) || (nativeIdentifier.indexOf('>') != -1) ||
           (nativeIdentifier.indexOf('\n') != -1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the trimmed output, holding the matching passwd and shadow lines, for read() to
     * split. A null name, or one with metacharacters, returns null without running anything.
     * NORECORDFOUND throws ObjectNotFoundException naming the quoted name; any other failure
     * throws InvalidResponseException.
     */
    public String getUserInformation( String nativeIdentifier )
    {
        String result = null;

        if(nativeIdentifier != null && canShellInjection(nativeIdentifier) == false)
        {
        nativeIdentifier = "\"" + nativeIdentifier + "\"";
        // For "bob" this builds: grep -w "bob" -F /etc/passwd /etc/shadow | awk -F ':' '{if ($2 ==
        // "bob") print}'. -F makes grep match the name as a fixed string. Because grep prefixes
        // each line with its file name, $2 is the name column. The quotes make the name a string
        // literal for awk.
        String command = GREP_COMMAND + nativeIdentifier + " -F " + PASSWD_F + " " +
                                          SHADOW_F + " | " + AWK_COMMAND +
                                          "':' '{if ($2 == " + nativeIdentifier + ") print}'";



        m_objSshComm.setCommand(command);
        log.debug(()-> "Command - User information: " + command);
        String output = m_objSshComm.sshCommandExecute();
        String strStatus = m_objSshComm.getShellExecutionStatus();

        if (strStatus.equals(EXITSUCCESS) && output != null)
        {
            result = output.trim();
            return result;
        }
        else
        {
            if(strStatus.equals(NORECORDFOUND))
            {
                throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
            }
            else
            {
                throw new InvalidResponseException("Command failed. Cannot collect user's attribute information. Status: " + strStatus + ". Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - "+command, null);
            }
        }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the trimmed group name printed by id. A null name, or one with metacharacters,
     * returns null, which read() then stores in column 3. Any failed command throws
     * InvalidResponseException.
     */
    public String getPrimaryGroupInformation(String userName)
    {
        String result = null;
        if(userName != null && canShellInjection(userName) == false)
        {
        String command = PRIM_GROUP_ID_COMMAND +  userName;



        m_objSshComm.setCommand(command);
        log.debug(()-> "Command - get primary group info: " + command);
        String output = m_objSshComm.sshCommandExecute();
        String strStatus = m_objSshComm.getShellExecutionStatus();

        if (strStatus.equals(EXITSUCCESS) && output != null )
        {
            result = output.trim();
            return result;
        }
        else
        {
            throw new InvalidResponseException("Command failed. Cannot collect user's membership (primary). Status: " + strStatus + ". Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - "+command, null);
        }
        }
        return result;
    }

    /**
     * Each of the three layouts is handled the same way: absent means the default, a List is used
     * as given, and any other type throws InvalidConfigurationException.
     */
    private void initialize()
    {
        /*-------Passwd file-----------------------*/
        if(config.getAttribute("PwdDBFormat") == null)
        {
            log.debug(() -> "The attribute PwdDBFormat is not defined in the configuration. Considering default.");
            m_pwdDBFormat = DEF_PWD_DB_FORMAT;
        }
        else if(config.getAttribute("PwdDBFormat") instanceof List)
        {
            m_pwdDBFormat = (List)config.getAttribute("PwdDBFormat");
        }
        else
        {
            throw new InvalidConfigurationException("The 'passwd' file format is not defined.", "Specify the list of attributes under the parameter PwdDBFormat.", null);
        }

        /*----------Shadow file------------------*/
        if(config.getAttribute("ShadowDBFormat") == null)
        {
            log.debug(() -> "The attribute ShadowDBFormat is not defined in the configuration. Considering default.");
            m_shadowDBFormat = DEF_SHADOW_DB_FORMAT;
        }
        else if(config.getAttribute("ShadowDBFormat") instanceof List)
        {
            List<String> shadowAttList = (List)config.getAttribute("ShadowDBFormat");
            // Copied into an array because read() indexes the shadow layout by position.
            m_shadowDBFormat = shadowAttList.toArray(new String[shadowAttList.size()]);
        }
        else
        {
            throw new InvalidConfigurationException("The 'shadow' file format is not defined.", "Specify the list of attributes under the parameter ShadowDBFormat.", null);
        }

        /*-------Group File-----------------------*/
        if(config.getAttribute("GroupDBFormat") == null)
        {
            log.debug(()-> "The attribute GroupDBFormat is not defined in the configuration. Considering default.");
            m_groupDBFormat = DEF_GROUP_DB_FORMAT;
        }
        else if(config.getAttribute("GroupDBFormat") instanceof List)
        {
            m_groupDBFormat = (List)config.getAttribute("GroupDBFormat");
        }
        else
        {
            throw new InvalidConfigurationException("The 'group' file format is not defined.", "Specify the list of attributes under the parameter GroupDBFormat.", null);
        }
    }

    /**
     * Runs lastlog for all users with awk printing "name = date", and redirects that into a dump
     * file on the host. It copies the file locally, removes the host file, and parses the local
     * copy into acctLastLoginMap. For example, "bob = **Never logged in" maps bob to "**Never
     * logged in".
     */
    @Override
    protected void buildLastLoginLookup()
    {
        String lastLogStr = "/usr/bin/lastlog";
        String awkStr = " | awk '{if ($2 == \"**Never\") print $1,\"=\",$2,$3,$4; else print $1,\"=\",$4,$5,$6,$7,$8,$9}'";
        String command = lastLogStr  + awkStr + " > " + UNIX_LASTLOGIN_DUMP_FILE;

        m_objSshComm.setCommand(command);
        log.debug(()-> "Command- Read last login time for user: " + command);
        m_objSshComm.sshCommandExecute();

        String strStatus = m_objSshComm.getShellExecutionStatus();

        if (strStatus.equals(EXITSUCCESS))
        {
            log.debug(()-> "Command to find last login successful. Output dumped into file:"+UNIX_LASTLOGIN_DUMP_FILE);
            String actLastLoginFpath = UNIX_LASTLOGIN_DUMP_FILE;
            FileReader fileReader = null;
            BufferedReader brAcctLastLoginFile = null;

            File actLastLogin = m_objSshComm.getFile(actLastLoginFpath);
            // The file on the host is removed as soon as it has been copied. The local copy is
            // deleted here when empty, else in the finally block below.
            removeFile(UNIX_LASTLOGIN_DUMP_FILE);

            // An empty dump leaves acctLastLoginMap as it was; the map is only replaced when there
            // are lines to read.
            if (actLastLogin !=null && actLastLogin.length() == 0)
            {
                log.warn(()-> "No records fetched for last login.");
                actLastLogin.delete();
            }
            else
            {
                String data = null;
                try
                {
                    fileReader = new FileReader(actLastLogin);
                    brAcctLastLoginFile = new BufferedReader(fileReader);
                } catch (FileNotFoundException e) {
                    throw new ConnectorException("File " + actLastLogin.getAbsolutePath() + " not found. " + e.getMessage(), null, e);
                }

                // A fresh map is built on each call, so users from an earlier lookup do not
                // linger.
                acctLastLoginMap = new HashMap<String, String>();
                try
                {
                    while ((data = brAcctLastLoginFile.readLine()) != null)
                    {
                        // Only the text after the first "=" is kept as the value. Lines without
                        // "=" are skipped.
                        String []fields = data.split("=");
                        if (fields.length > 1)
                        {
                            String userName = fields[0].trim();
                            String lastLogin = fields[1].trim();
                            if (userName != null && lastLogin != null)
                            {
                                log.debug(() -> "User:" + userName+ "Last Login:" + lastLogin);
                                acctLastLoginMap.put(userName, lastLogin);
                            }
                            else
                            {
                                log.warn(()-> "Username or Last Login is null. Record is ignored.");
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new ConnectorException("Error while reading the file " + actLastLogin.getAbsolutePath() + " . " + e.getMessage(), null, e);
                } finally {
                    try
                    {
                        if (brAcctLastLoginFile != null)
                        {
                            brAcctLastLoginFile.close();
                            brAcctLastLoginFile = null;
                        }
                        // The local copy is deleted whether or not reading succeeded.
                        if(actLastLogin != null && actLastLogin.exists())
                        {
                            if(actLastLogin.delete())
                            {
                                log.debug(()-> "Temporary file: "+actLastLogin.getAbsolutePath()+" is deleted.");
                            }
                            else
                            {
                                log.warn(()-> "Failed to delete Temporary file: "+actLastLogin.getAbsolutePath());
                            }
                        }
                    } catch (IOException e)
                    {
            			log.warn(() -> "Error while closing the file " + actLastLogin.getAbsolutePath() + " . " + e.getMessage());
                    }
                }
            }
        }
        else if(strStatus.equals(NORECORDFOUND))
        {
            log.error(()-> "Failed to read last login time of an account. No output for command: " + command);
            // With no output the map is set to null and only an error is logged. Any other failed
            // status throws below.
            acctLastLoginMap = null;
        }
        else
        {
            throw new InvalidResponseException("Failed to read last login time of an account. Status: " + strStatus, "Make sure standalone command works with the UNIX terminal. The standalone command is - "+command, null);
        }
    }
}
