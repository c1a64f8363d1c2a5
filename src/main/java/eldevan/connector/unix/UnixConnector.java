/*
 * Aggregates and provisions UNIX accounts and groups by running shell commands over one SSH
 * session kept in m_objSshComm. Each provisioning call initialises the communicator, logs in once
 * through unixLogin, and builds a command with CommandBuilder from an operation key plus
 * configuration or the per-platform default tables. It runs that command and treats any exit
 * status other than "0" as failure. Aggregation dumps the passwd, group, shadow and other
 * databases to UUID-named remote files, downloads them, builds lookup maps and then returns one
 * row per page through PagingIterator. Request items pass through createFinalItems and then
 * removeFromItems, which fill the shared finalItems field that command building reads.
 */
package eldevan.connector.unix;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.SensitiveTraceReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import eldevan.AbstractConnector;
import eldevan.AuthenticationFailedException;
import eldevan.ConnectionFailedException;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.InvalidConfigurationException;
import eldevan.InvalidRequestException;
import eldevan.InvalidResponseException;
import eldevan.Item;
import eldevan.ObjectNotFoundException;
import eldevan.Result;
import eldevan.Schema;

/**
 * Connector performing aggregation and provisioning of "account" and "group" objects
 * on a UNIX server. All UNIX commands are executed over SSH using the
 * <code> SshCommunicator </code> class.
 */
public class UnixConnector extends AbstractConnector {
   private static ConnectorLogger log = ConnectorLogger.getLogger(UnixConnector.class);

    /**
     * Exit statuses are kept as strings and compared with String.matches or equals. matches needs
     * the whole status to fit the pattern, so "0" accepts only a status of exactly "0" and rejects
     * "10" or "00".
     */
    protected static final String EXITSUCCESS = "0";
    /**
     * The status "1" is checked in buildActStatusLookup, where a deny-limit grep that finds
     * nothing is logged instead of failing the aggregation.
     */
    protected static final String NORECORDFOUND = "1";
    /**
     * readGroup turns status "2" of the group lookup command into ObjectNotFoundException. The
     * Solaris exit-status table below gives status 2 of getent as an entry name not found in the
     * database.
     */
    protected static final String NOGROUPFOUND = "2";
    protected static final String NOUSERFOUND = "2";
    /**
     * setPasswordSsh counts the NewPassword replies it sends. When the count reaches this value,
     * the communicator is told that the coming answer is the last one, which fits passwd asking
     * for the new password and then asking for it again.
     */
    protected static final int MAX_PASSWD_PROMPT = 2;
    protected static final String ATTR_PASSWORD = "Password";
    /**
     * Configuration flag read by create(). When it is true, the freshly created object is not read
     * back into the result.
     */
    protected static final String ATTR_SKIP_READ_ON_CREATE = "skipReadOnCreate";
    protected static final String ATTR_VERIFYPASSWORD = "Verify Password";
    protected static final String UNIX_SHADOW_ENT = "shadow";
    protected static final String UNIX_USERATTR_ENT = "user_attr";
    protected static final String UNIX_LOCKSTATUS_ENT = "user_lock";
    protected static final String ATTR_HOST = "host";
    protected static final String ATTR_UNIX_SERVER_HOST = "UnixServerHost";
    protected static final String ATTR_SSH_PORT = "SshPort";
    protected static final String ATTR_SUDO_USER = "SudoUser";
    protected static final String ATTR_SUDO_USER_PASSWD = "SudoUserPassword";
    protected static final String ATTR_IS_SUDO_USER = "IsSudoUser";
    /**
     * Configuration key whose value CheckPasswdSuccess treats as a success entry meaning the
     * command printed nothing apart from the shell prompt.
     */
    protected static final String ATTR_NOOUTPUT = "NoOutput";
    protected static final String ATTR_NEW_PASSWD = "NewPassword";
    protected static final String ATTR_CURRENT_PASSWD = "CurrentPassword";
    protected static final String ATTR_SSH_USER_PASSWD = "SshUserPassword";
    protected static final String ATTR_CONNECTOR_CODE = "ConnectorCode";
    /**
     * Configuration keys of the password dialogue. The two error entries map an output fragment to
     * the message to report, the success entry is a list of output fragments, and the prompt entry
     * drives the replies in setPasswordSsh.
     */
    protected static final String ATTR_PASSWD_BASIC_ERROR = "PasswdBasicErrors";
    protected static final String ATTR_PASSWD_ERROR = "PasswdErrors";
    protected static final String ATTR_PASSWD_SUCCESS = "PasswdSuccess";
    protected static final String ATTR_PASSWD_PROMPT = "PasswdPrompts";
    /**
     * Configuration keys holding each database's field order as a list, where position i names the
     * i-th colon-separated field of a row. A missing key falls back to the matching DEF_* default.
     */
    protected static final String ATTR_GROUP_DB_FORMAT = "GroupDBFormat";
    protected static final String ATTR_PWD_DB_FORMAT = "PwdDBFormat";
    protected static final String ATTR_SHADOW_DB_FORMAT = "ShadowDBFormat";
    protected static final String ATTR_USER_DB_FORMAT = "user_attrDBFormat";
    /**
     * Attribute names with special handling. groups is built from primary and secondary membership
     * during aggregation, and updateGroup sends groupid and dupgid together in one command.
     */
    protected static final String ATTR_GROUPS = "groups";
    protected static final String ATTR_GROUP_ID = "groupid";
    protected static final String ATTR_DUP_GID = "dupgid";
    protected static final String ATTR_LASTLOGIN = "lastLogin";
    /**
     * printf with "%s\n" prints each further argument on its own line, so piping it into passwd
     * answers the prompts one line at a time. setPasswordNonInteractive uses it when no other
     * prefix is configured.
     */
    protected static final String DEFAULT_NON_INTERACTIVE_COMMAND = "printf \"%s\\n\"";
    /**
     * Captures every character that is not an ASCII letter or digit as group 1. addEscapeChars
     * puts a backslash in front of each capture, so "a$b c" becomes "a\$b\ c" before it is placed
     * on a shell command line.
     */
    protected static final String REGEX_PASSWORD_ESCAPE = "([^a-zA-Z0-9])";
    protected static final String ATTR_CMD_PREFIX="CmdPrefix";
    /**
     * Schema attribute name. When the account or group schema contains it, aggregation builds the
     * sudoers cache and fills this attribute with the command lists of each object.
     */
    protected static final String ATTR_SUDOCOMMANDS = "sudoCommands";
    protected static final String SPACE = " ";
    protected static final String PIPE = " | ";
    protected static final String SUDO = "sudo";
    /**
     * Set by create() right after createAccount and cleared at the end of create(), so it covers
     * the read-back of the new account.
     */
    protected boolean skipAccountLockStatus = false;
    /**
     * True only while createAccount runs setAddnlAttr. During that call a failed aging command
     * becomes a warning message instead of an exception.
     */
    protected boolean isCreateAccount = false;
    /**
     * Holds the state of one aggregation run: the open readers and the lookup maps. iterate()
     * replaces it, so the next getObjectsMap call starts with a fresh init.
     */
    protected Aggregation aggregation = null;
    /**
     * One communicator per connector instance. Every operation sets a command on it and then reads
     * its output and exit status, so commands on the shared session run one after another.
     */
    protected SshCommunicator m_objSshComm = null;
    protected String m_hostName = "";
    /**
     * unixLogin and selfUnixLogin read this from IsSudoUser, and authenticate forces it to false.
     * setPasswordNonInteractive uses it to decide whether to add the communicator's sudo prefix
     * and to toggle the communicator's sudo flag.
     */
    protected boolean m_isSudoUser = true;
    protected boolean m_isRemoteHost = true;
    /**
     * loadDefaultInfo fills this with "commandNames" (operation key to command text) and
     * "commandInfo" (command text to flags and exit texts). It is handed to every CommandBuilder
     * alongside the configuration.
     */
    protected Map<String, Object> m_defaultCommandInfo = new HashMap<String, Object>();

    protected List<String> m_user_attrDBFormat = null;

    /**
     * While this is null, Aggregation.init skips dumping and parsing the user_attr database.
     */
    protected String USER_ATTR_FILE_DEF_UNIX_PATH = null;

    /**
     * Fallback field layouts used when the configuration defines none. The shadow layout is an
     * array because buildShadowLookup looks names up by field position.
     */
    protected String[] DEF_SHADOW_DB_FORMAT = null;
    protected List<String> DEF_PWD_DB_FORMAT = null;
    protected List<String> DEF_GROUP_DB_FORMAT = null;
    protected List<String> DEF_USER_ATTR_DB_FORMAT = null;

    /**
     * Maps a user name to a lock flag and is built by buildActStatusLookup. It is set to null when
     * the auth configuration output holds no deny value.
     */
    protected Map<String, Boolean> acctStatusMap = null;
    /**
     * Maps a user name to last-login text. getLastLoginTimeInformation copies entries into the
     * lastLogin attribute and does nothing while this map is null.
     */
    protected Map<String, String> acctLastLoginMap = null;
    /**
     * When this equals LINUX, ignoring case, account aggregation also builds the lock-status
     * lookup.
     */
    protected String RUN_FOR_CONNECTOR = "";
    
    // Temporary dump file name prefixes; a unique id is appended in the constructor.
    protected String  UNIX_ACCOUNT_DUMP_FILE = "spt_tmp_users";
    protected String  UNIX_GROUP_DUMP_FILE = "spt_tmp_groups";
    protected String  UNIX_SHADOW_DUMP_FILE = "spt_tmp_shadow";
    protected String  UNIX_USERATTR_DUMP_FILE = "spt_tmp_userattr";
    protected String  UNIX_LOCKSTATUS_DUMP_FILE = "spt_tmp_lockstatus";    
    protected String  UNIX_LASTLOGIN_DUMP_FILE = "spt_tmp_lastlogin";   
    /**
     * This is an operation key, not a file prefix. readGroup builds the single-group lookup from
     * it, and both default command tables map it to getent group.
     */
    protected String UNIX_GET_GROUP = "get.group";
    protected String  UNIX_LASTUPDATE_DUMP_FILE = "spt_tmp_lastupdate";

    /**
     * Page maps reused across calls. getObjectsMap clears one of them and puts at most one row
     * into it, so a page holds zero or one object.
     */
    protected Map<String, Map<String,Object>> accounts = new HashMap<String, Map<String,Object>>();
    protected Map<String, Map<String,Object>> groups = new HashMap<String, Map<String,Object>>();

    protected String commandAliasName = null;
    
    /**
     * Sudoers path currently being scanned. When it is set, dumpDBFile swaps it in for
     * /etc/sudoers in the sudoUserCommand text. It keeps the last file name after the scan loop
     * ends.
     */
    protected String sudoFileToScan=null;
    
    /**
     * Local copy of the downloaded sudoers dump. updateSudoCommandsCache deletes the file and
     * resets this field to null after each file.
     */
    protected File sudoersFileLocalPath =null;
    
    /**
     * Set when the lock-status command contains faillock. buildActStatusLookup then parses the
     * faillock report layout instead of the two-line pam_tally2 layout.
     */
    private boolean isFaillockCommand;
    
    /**
     * Sudo commands cache for all aggregated sudo users and groups
     */
    protected Map<String, Set<String>> sudoCommandsCache = null;

    /**
     * Sudo tag names that processRawSudoEntry strips from a command list. initSudoCommandCache
     * fills this list.
     */
    protected List<String> tagSpecList = null;
    
    /**
     * Boolean flag; when true the user alias entries are not resolved
     */
    private static final String SKIP_USER_ALIAS = "skipUserAlias";
    
    /**
     * Boolean flag; when true the command alias entries are not resolved
     */
    private static final String SKIP_COMMAND_ALIAS = "skipCommandAlias";
    
    /**
     * Entity key used to dump the sudoers file.
     */
    private static final String SUDOERS_FILE = "sudoersfile";
    
    /**
     * Multiple sudo command file separated by comma (,).
     * By default single file i.e. /etc/sudoers file. 
     */
    private static final String SUDOCMDFILES = "sudoCmdFiles";
    
    /**
     * User Alias keyword in the Sudo File entry 
     */
    private static final String USER_ALIAS = "User_Alias";
    
    /**
     * Command Alias keyword in the Sudo File entry
     */
    private static final String CMD_ALIAS = "Cmnd_Alias";

    /**
     * Name of the system sudoers file
     */
    private static final String SYSTEM_SUDOERS_FILE = "/etc/sudoers";

    /**
     * enable() appends a hint about forcing the operation to the output when LINUX passwd exits
     * with this status.
     */
    protected static final String EXITERR = "254";

    protected static final String FAILLOCK = "faillock";
    /**
     * Sudoers names groups with this prefix. getGroup therefore looks up "%" plus the group name
     * in the sudo cache; for example, group wheel uses the key "%wheel".
     */
    protected static final String SUDOERS_GROUP_SPECIFIER = "%";
    /**
     * Configuration flag. When it is true, setPassword reads the account first and refuses the
     * change if its "*disabled*" attribute is true.
     */
    protected static final String ATTR_DENY_CHANGE_PASSWORD_FOR_DISABLED_ACCOUNT = "denyChangePasswordForDisabledAccount";
    protected static final String PASSWORD = "********";

    /**
     * Page counters start at 1. iterate resets them to 1, and so does IterateNextPage once the
     * rows run out.
     */
    private int m_nUserPage;
    private int m_nGroupPage;
    /**
     * getObjectsMap clears these flags when the reader yields no more rows. IterateNextPage reads
     * a further row only while the matching flag is true.
     */
    private boolean m_bMoreUsers;
    private boolean m_bMoreGroups;
    //Variable to check whether its login or logoff session
    private boolean m_isLogin = false;
    /**
     * Layouts of the current run. Aggregation.init resolves them from configuration or the
     * defaults, and readGroup also sets the group layout.
     */
    private String[] m_shadowDBFormat = null;
    private List<String> m_pwdDBFormat = null;
    private List<String> m_groupDBFormat = null;
    /**
     * Current page iterator, shared by iterate, IterateNextPage and PagingIterator. Each page
     * switch replaces it.
     */
    private Iterator<Map<String, Object>> it = null;
    /**
     * Item list built by createFinalItems and edited by removeFromItems. Create and update
     * commands are built from this list rather than from the request items.
     */
    private List<Item> finalItems = null;
    /**
     * Local copies of the downloaded dumps. deleteTempFiles deletes the files and resets these
     * fields to null.
     */
    private File usrFileLocalPath = null;
    private File grpFileLocalPath = null;
    private File shadowFileLocalPath = null;
    private File user_attrFileLocalPath = null;
    
    /**
     * Sudo file dump file name, unique identifier appended later
     */
    private String unixSudoersDumpFile ="spt_tmp_sudoers";

    /**
     * Every instance starts on page 1 with rows expected and gets UUID-suffixed dump names, so
     * separate instances working on one host write to different remote and local files.
     */
    public UnixConnector() {
        m_objSshComm = new SshCommunicator();
        m_bMoreUsers = true;
        m_bMoreGroups = true;
        m_nUserPage = 1;
        m_nGroupPage = 1;
        aggregation = new Aggregation();
        appendTimeToFileName();
    }

    // Define the inner class for iterator
    private class PagingIterator implements Iterator<Map<String, Object>> {

        private Iterator<Map<String, Object>> itc;
        Map<String, Object> obj;

        public PagingIterator(Iterator<Map<String, Object>> it1) {
            this.itc = it;
        }

       
        /**
         * When the current page is used up, this asks IterateNextPage for the next one. A page
         * holds one row, so each hasNext on an empty page reads one more passwd or group row. It
         * returns false once a read found no row and the page stayed empty.
         */
        public boolean hasNext() {
            if (!it.hasNext()) {
                it = IterateNextPage(null);
                return it.hasNext();
            } else {
                return it.hasNext();
            }
        }

        
        /**
         * Takes the object and removes it from the page collection behind the iterator, so the
         * page is empty again before hasNext fetches the next row.
         */
        public Map<String, Object> next() {
            obj = it.next();
            if (obj != null) {
                remove();
                
            }
            return obj;

        }

        
        /**
         * Removes from whichever page iterator is current in the shared field.
         */
        public void remove() {
            it.remove();
        }
    }

    /**
     * This method has added as part of aggregation paging support. 
     */
    public Iterator<Map<String, Object>> IterateNextPage(Filter filter)
    {
        try{
        // While rows remain, a new page is read and its iterator replaces the shared one. After
        // the last row the page number is reset to 1 and the used-up iterator is returned, which
        // ends the iteration.
        if ("account".equals(objectType)) {
            if (!m_bMoreUsers ) {
                // Setting m_nUserPage to 1, as the initial request should be
                // for 1st Page
                m_nUserPage = 1;
            } else {
                it = getObjectsMap().values().iterator();
            }
        } else if ("group".equals(objectType)) {
            if (!m_bMoreGroups) {
                m_nGroupPage = 1;
            } else {
                it = getObjectsMap().values().iterator();
            }

        }
        } catch (ConnectorException e) {
            // Any failure ends the SSH session and deletes the local dumps before rethrowing, so a
            // failed aggregation does not leave a shell or files behind.
            log.error(() -> "Aggregation failed for " +objectType + ". " + e.getMessage(), e);
            close();
            throw e;
        } catch (Exception e) {
            // Exceptions that are not connector exceptions are wrapped with the object type before
            // the same cleanup runs.
            ConnectorException ex = new ConnectorException("Aggregation failed for " + objectType + ". " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            close();
            throw ex;
        }    
        return it;
    }

    /**
     * @param filter
     *            This method acts as entry point to iterate. The underlying
     *            Map is fetched.
     * @return private class iterator
     */
    public Iterator<Map<String, Object>> iterate(Filter filter) {   
        // Resetting the counters, flags and Aggregation makes each iterate a fresh run. The next
        // getObjectsMap repeats login, dumps and lookups instead of continuing the previous
        // reader.
        m_nUserPage = 1;
        m_nGroupPage = 1;
        // Each aggregation reads new dumps: the previous one's readers and copies are released.
        deleteTempFiles();
        m_bMoreUsers = true;
        m_bMoreGroups = true;
        aggregation = new Aggregation();
        try{
        // The first page is copied into a list, and PagingIterator consumes that list's iterator
        // first.
        it = new ArrayList<Map<String, Object>>(getObjectsMap().values()).iterator();
        } catch (ConnectorException e) {
            log.error(() -> "Aggregation failed for " +objectType + ". " + e.getMessage(), e);
            close();
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Aggregation failed for " + objectType + ". " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            close();
            throw ex;
        }
        return new PagingIterator(it);
    }
   
  

    /**
     * The first call on a new Aggregation runs init, which logs in, makes the dumps and builds the
     * lookups. Each call then reads a single row, so the returned map holds one entry, or none
     * when the dump is exhausted and the more-rows flag is cleared.
     */
    private Map<String, Map<String,Object>> getObjectsMap() {
        AggrObject obj = null;

        if (!aggregation.isInitDone()) {
            aggregation.init(objectType);
        }

        if ("account".equals(objectType)) {
            // One object per page
            accounts.clear();
            obj = aggregation.getAccount();

            if (obj != null) {
                accounts.put(obj.identityAttr, obj.attMap);
            } else {
                m_bMoreUsers = false;
            }
            return accounts;
        } else if ("group".equals(objectType)) {
            groups.clear();
            obj = aggregation.getGroup();
            if (obj != null) {
                groups.put(obj.identityAttr, obj.attMap);
            } else {
                m_bMoreGroups = false;
            }
            return groups;
        } else {
            // Object types other than account and group are rejected as a configuration error.
            throw new InvalidConfigurationException("Unhandled object type: " + objectType, null, null);
        }

    }

    /**
     * Closes the connection and deletes the temporary files.
     */
    public void close() {
        // Logoff comes first so the remote shell is stopped before local cleanup. Both steps log
        // their failures instead of throwing, so close completes.
        unixLogoff();
        deleteTempFiles();  
    }

    /**
     * Closes the aggregation readers and deletes the downloaded temporary files.
     */
    public void deleteTempFiles() {
        // Readers are closed before their files are deleted, and each field is set to null. A
        // repeated call, such as close after iterate has already cleaned up, therefore skips what
        // is already done.
        if (aggregation != null && aggregation.brPwdFile != null) {
            try {
                aggregation.brPwdFile.close();
                aggregation.brPwdFile = null;
            } catch (IOException e) {
                log.warn(() -> "Failed to close the file " + usrFileLocalPath.getAbsolutePath() + " , " + e.getMessage(), e);
            }
        }
        if (aggregation != null && aggregation.brGrpFile != null) {
            try {
                aggregation.brGrpFile.close();
                aggregation.brGrpFile = null;
            } catch (IOException e) {
                log.warn(() -> "Failed to close the file " + grpFileLocalPath.getAbsolutePath() + " , " + e.getMessage(), e);
            }
        }
        // Each path is reset to null after the delete attempt whether or not it succeeded, so a
        // failed delete is logged once and not tried again.
        if (usrFileLocalPath != null && usrFileLocalPath.exists()) {
            if (usrFileLocalPath.delete()) {
                log.debug(() -> "The temporary file " + usrFileLocalPath.getAbsolutePath() + " is deleted.");
            } else {
                log.warn(() -> "Failed to delete the temporary file " + usrFileLocalPath.getAbsolutePath());
            }
            usrFileLocalPath = null;
        }
        if (grpFileLocalPath != null && grpFileLocalPath.exists()) {
            if (grpFileLocalPath.delete()) {
                log.debug(() -> "The temporary file  " + grpFileLocalPath.getAbsolutePath() + " is deleted.");
            } else {
                log.warn(() -> "Failed to delete the temporary file " + grpFileLocalPath.getAbsolutePath());
            }
            grpFileLocalPath = null;
        }
        if (shadowFileLocalPath != null && shadowFileLocalPath.exists()) {
            if (shadowFileLocalPath.delete()) {
                log.debug(() -> "The temporary file " + shadowFileLocalPath.getAbsolutePath() + " is deleted.");
            } else {
                log.warn(() -> "Failed to delete the temporary file " + shadowFileLocalPath.getAbsolutePath());
            }
            shadowFileLocalPath = null;
        }
        if (user_attrFileLocalPath != null && user_attrFileLocalPath.exists()) {
            if (user_attrFileLocalPath.delete()) {
                log.debug(() -> "The temporary file: " + user_attrFileLocalPath.getAbsolutePath() + " is deleted.");
            } else {
                log.warn(() -> "Failed to delete the temporary file: " + user_attrFileLocalPath.getAbsolutePath());
            }
            user_attrFileLocalPath = null;
        }
    }

    /**
     * This creates the user in the unix system and sets the initial password, if one is given.
     * @param userName
     * @param items 
     * @return result
     * @throws ConnectorException
     */
    public Result createAccount(String userName, List<Item> items) {
        // Runs the create.account command, then sets the initial password, then on LINUX or
        // SOLARIS sets the password aging options. A failed useradd throws, while password and
        // aging failures come back as messages on a committed result.
        Result result = new Result(Result.Status.Committed);
        // Fills finalItems and merges repeated multi-valued Adds into one comma-separated item.
        // The builder below reads finalItems, not items.
        checkForListAttribute(userName, items, true, true);
        CommandBuilder cmdObj = new CommandBuilder("create.account", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(userName, finalItems);
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command - Add User: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strStatus = this.m_objSshComm.getShellExecutionStatus();

        if (!strStatus.matches(EXITSUCCESS)) {
            throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                    "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }
        // The password is set after the account exists, since passwd needs the user.
        // setInitialPassword catches its own failures and returns them as messages.
        Result passwdResult = setInitialPassword(userName, finalItems);
        result.add(passwdResult.getMessages());
        // Iterate through config info to get current platform connectorcode
        String connectorCode = "";
        String tagValue = config.getString(ATTR_CONNECTOR_CODE);
        if (tagValue != null) {
            connectorCode = tagValue;
        }
        // And then check for LINUX/SOLARIS
        if (connectorCode.equalsIgnoreCase("LINUX") || connectorCode.equalsIgnoreCase("SOLARIS")) {
            // The flag makes setAddnlAttr report an aging failure as a message instead of
            // throwing, so the created account is not reported as failed. It is cleared right
            // after the call.
            isCreateAccount = true;
            Result agingAttributeResult = setAddnlAttr(userName, finalItems);
            isCreateAccount = false;
            result.add(agingAttributeResult.getMessages());
        }
        
        return result;
    }
    


    /**
     * This creates the group in the unix system.
     * @param groupName the group name
     * @param items items which contains the other attribute values along with group name. 
     * @return object of Result
     * @throws ConnectorException
     */
    public Result createGroup(String groupName, List<Item> items) {
        // Same pattern as createAccount without the password or aging steps: build create.group
        // from finalItems, run it, and throw with the command text when the status is not "0".
        Result result = new Result(Result.Status.Committed);
        checkForListAttribute(groupName, items, true, false);
        CommandBuilder cmdObj = new CommandBuilder("create.group", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(groupName, finalItems);
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command - Add Group: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strStatus = this.m_objSshComm.getShellExecutionStatus();
        if (!strStatus.matches(EXITSUCCESS)) {
            throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                    "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }

        return result;
    }

    /**
     * Returns "" here. createFinalItems therefore prepends nothing, and the old-value path of
     * removeFromItems starts from an empty value.
     */
    public String getOldAccountAttributeValue(String userName, String key, Boolean account) {
        return "";
    }

    /**
     * Looks through the account or group schema for an attribute whose name, used as a regular
     * expression, matches the whole key and is multi-valued. It returns at the first such
     * attribute.
     */
    public boolean isMultiAttribute(String key, Boolean account) {
        Schema objSchema;
        boolean ret = false;
        // Fetch the schema for a multi-valued attribute from the IIQ schema
        if (account) {
            objSchema = config.getSchema("account");
        } else {
            objSchema = config.getSchema("group");
        }

        List<Schema.Attribute> mappedAttrs = objSchema.getAttributes();
        Iterator<Schema.Attribute> mappedAttrsIter = mappedAttrs.iterator();
        while (mappedAttrsIter.hasNext()) {
            Schema.Attribute mappedAttr = mappedAttrsIter.next();
            if (key.matches(mappedAttr.getName()) && (mappedAttr.isMulti() == true)) {
                ret = true;
                log.debug(() -> "Attribute: " + key + " is multi attribute.");
                return ret;
            }
        }
        return ret;
    }

    /**
     * Returns the position of the first item whose name matches searchKey as a whole-string
     * regular expression, or -1 when none does. For example, names [shell, groups] with key
     * "groups" give 1.
     */
    public int isExistingItem(List<Item> items, String searchKey) {
        int i = 0;
        for (Item item : items) {
            String key = item.getName();
            if (key.matches(searchKey)) {
                return i;
            }
            i++;
        }
        return -1;
    }
/**
 * Creates final item list considering existing item and current item value within the list
 * @param nativeIdentifier
 * @param items
 * @param create
 * @param account
 */
    public void createFinalItems(String nativeIdentifier, List<Item> items, Boolean create, Boolean account) {
        // Turns request items into one item per command. An Add on a multi-valued attribute merges
        // into an earlier Add of the same name, other Adds and Sets pass through, and Removes are
        // left for removeFromItems.
        String key;
        Object valueO;
        Item.Operation op;
        int index = -1;
        // A fresh list on each call keeps items of an earlier request out of this one.
        finalItems = new ArrayList<Item>();

        for (Iterator<Item> iter = items.iterator(); iter.hasNext();) {
            Item item = iter.next();
            key = item.getName();
            valueO = item.getValue();

            // The request item itself is changed: list values become comma-joined strings, so
            // later steps and the caller see "a,b" instead of [a, b].
            if(valueO != null){
            item.setValue(convertValue(valueO));
            }

            op = item.getOperation();
            // Password values are kept out of the debug log.
            if((valueO != null) && (!key.equals("*password*"))){
                final String finalKey = key;
                final Object finalValueO = valueO;
                final Item.Operation finalOp = op;
                log.debug(() -> "Item received from IIQ attribute: " + finalKey + " , value: " + finalValueO.toString() +
                        " , operation: " + finalOp);
            }
            switch (op) {
            case Add: {

                if (this.isMultiAttribute(key, account)) {

                    if (finalItems.isEmpty()) {
                        // IIQ Add comes as List , but does not
                        // handle it
                        finalItems.add(item);
                    } else {
                        // Merge example: Add groups [a] followed by Add groups [b, c] yields one
                        // item, groups "a,b,c". The found item already holds a converted string,
                        // so only the new value is converted.
                        if ((index = isExistingItem(finalItems, key)) != -1) {
                            Item foundItem = finalItems.get(index);
                             foundItem.setValue(foundItem.getValue() + ","  + convertValue(valueO));
                        } else {
                            // NOT FOUND
                            finalItems.add(item);
                        }
                    }
                } else {
                    finalItems.add(item);
                }
            }
                break;
            case Set: {
                finalItems.add(item);
            }
                break;
                // In case of add and set we get the IIQ value
                // unchanged
                // In case of remove we remove from the set ,
                // taking the old value

            }

        }

        // On update, each merged item whose request operation is not Set gets the old value put in
        // front of it, provided getOldAccountAttributeValue returns a non-empty string. For
        // example, old "a,b" and added "c" become "a,b,c".
        if (!create) {
            int pos;
            Item.Operation op1;
            for (Iterator<Item> iter2 = finalItems.iterator(); iter2.hasNext();) {
                Item itemEx = iter2.next();
                key = itemEx.getName();
                valueO = itemEx.getValue();
                // A Set replaces the whole attribute, so it keeps the requested value and is not
                // merged with the old one.
                if ((pos = isExistingItem(items, key)) != -1) {
                    Item foundItem = items.get(pos);
                    op1 = foundItem.getOperation();
                    switch (op1) {
                    case Set:
                        continue;
                    default:
                        break;
                    }
                }

                if (this.isMultiAttribute(key, account)) {
                    String value = "";
                    value = convertValue(valueO);

                    String oldvalue = "";
                    oldvalue = getOldAccountAttributeValue(nativeIdentifier, key, account);
                    if ((oldvalue != null) && (value != null)) {
                        final String finalKey = key;
                        final String finalOldValue = oldvalue;
                        final String finalValue = value;
                        log.debug(() -> "For attribute: " + finalKey + " old value: " + finalOldValue + " IIQ: " + finalValue);
                    }

                    if ((oldvalue != null) && (!oldvalue.isEmpty())) {
                        itemEx.setValue(oldvalue + ',' + value);
                    }

                }

            }

        }

    }

    /**
     * Flattens an ArrayList through its toString. "[a, b]" loses its brackets and each comma-space
     * becomes a comma, giving "a,b". Any other non-null value, including other List types, gives
     * its trimmed toString, and null gives "".
     */
    @SensitiveTraceReturn
    public String convertValue(Object valueO) {
        String value = "";
        if ((valueO != null) && (valueO instanceof ArrayList)) {
            int len = valueO.toString().length();
            try{
            value = valueO.toString().substring(1, len - 1).replaceAll(",\\s", ",");
            }catch( PatternSyntaxException e){
                throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
            }
        } else if (valueO != null) {
            value = valueO.toString().trim();
        }
        return value;
    }

    /**
     * Applies Removes of multi-valued attributes by subtracting the removed values from the value
     * already in finalItems or, when there is none, from the old value. Single-valued Removes are
     * appended unchanged. It must run after createFinalItems, which creates finalItems.
     */
    public void removeFromItems(String nativeIdentifier, List<Item> items, Boolean create, Boolean account) {
        String key;
        Object valueO;
        Item.Operation op;
        int index = -1;

        String value = "";
        String oldvalue = "";
        String retVal = "";

        for (Iterator<Item> iter = items.iterator(); iter.hasNext();) {

            Item item = iter.next();
            key = item.getName();
            valueO = item.getValue();

            op = item.getOperation();
            if((valueO != null) && (!key.equals("*password*"))){
                final String finalKey = key;
                final Object finalValueO = valueO;
                final Item.Operation finalOp = op;
                log.debug(() -> "Item received from IIQ attribute: " + finalKey + " value: " + finalValueO.toString() +
                        " operation: " + finalOp);
            }
            // Only Remove is handled here; createFinalItems has already placed the Add and Set
            // items.
            switch (op) {
            case Remove: {
                if (this.isMultiAttribute(key, account)) {

                    value = "";
                    retVal = "";
                    List<String> valueList = null;
                    value = convertValue(valueO);
                    if(value != null || ! value.isEmpty()){
                        try{
                            // Removed values are split on commas with any surrounding spaces, so
                            // "b , c" gives [b, c]. Tokens are then matched against this list
                            // exactly.
                            valueList = Arrays.asList(value.split("\\s*,\\s*"));
                        }catch( PatternSyntaxException e){
                            throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
                        }
                    }


                    // Subtraction example: finalItems holds groups "a,b,c" from an Add, and the
                    // Remove asks for "b". Tokens a and c are kept, and the item becomes "a,c".
                    if ((index = isExistingItem(finalItems, key)) != -1) {
                        Item foundItem = finalItems.get(index);

                        //Now create the IIQ removed attribute and value
                        String val ="";
                        Boolean first = true;
                        StringTokenizer st = new StringTokenizer(convertValue(foundItem.getValue()), ",");
                        try {
                            // The loop ends when nextToken runs out and throws
                            // NoSuchElementException. The catch stores the kept tokens on the item
                            // and moves on to the next request item.
                            val = st.nextToken();
                            do{

                                if(val != null ) {
                                val = val.trim();
                                }

                                if ((val != null) && (valueList !=null) && (valueList.contains(val) == false)){
                                    // IIQ Value could be null in case Remove all
                                    // Value and that needs to pass on to final Item
                                    // Mostly perhaps "group or groups"
                                    if (!first) {
                                        retVal += ",";
                                    }
                                    retVal += val.trim();
                                    first = false;
                                }
                                val = st.nextToken();
                            }while(val != null);
                        } catch (NoSuchElementException e) {
                            //It is expected exception.      
                            String finalRetVal = retVal;
                            log.debug(() -> "Final attribute value: " + finalRetVal);    
                            foundItem.setValue(retVal);
                            continue;
                        }
                        foundItem.setValue(retVal);

                    } else {
                        // On create there is no old value; on update it comes from
                        // getOldAccountAttributeValue.
                        if(create){
                            oldvalue = "";
                        } else {
                            oldvalue = getOldAccountAttributeValue(nativeIdentifier, key, account);
                        }

                        if(oldvalue.matches(value) == true){
                            //There is no existing value, so nothing to match against
                            item.setValue("");
                            finalItems.add(item);
                        } else {
                            String val ="";
                            Boolean first = true;
                            // The same token filtering is applied to the old value, and the
                            // request item is then appended carrying the kept tokens.
                            StringTokenizer st = new StringTokenizer(oldvalue, ",");
                            try {
                                val = st.nextToken();
                                do{
                                    if(val != null ) {
                                        val = val.trim();
                                    }

                                    if ((val != null) && (valueList!=null) && ( valueList.contains(val) == false)){
                                        // IIQ Value could be null in case Remove all
                                        // Value and that needs to pass on to final Item
                                        // Mostly perhaps "group or groups"
                                        if (!first) {
                                            retVal += ",";
                                        }
                                        retVal += val.trim();
                                        first = false;
                                    }
                                    val = st.nextToken();
                                }while(val!=null);

                            } catch (NoSuchElementException e) {
                                //It is expected exception.
                                String finalRetVal = retVal;
                                log.debug(() -> "Final attribute value: " + finalRetVal);   
                                item.setValue(retVal);
                                finalItems.add(item);
                                continue;
                            }
                            item.setValue(retVal);
                            finalItems.add(item);
                        }
                    }
                } else {
                    // Single valued attribute is passed on unchanged
                    finalItems.add(item);
                } 
            } break;

            }
        }
    }

    /**
     * createFinalItems must run first because it replaces finalItems, which removeFromItems then
     * reads and extends. A null items list returns before either one runs.
     */
    public void checkForListAttribute(String userName, List<Item> items, Boolean apiCreate, Boolean account) 
    {
    	if (items == null)
    		return;

        createFinalItems(userName, items, apiCreate, account);
        
        removeFromItems(userName, items, apiCreate, account);
        
    }
      
    
    /*
     * check if given item is a permission removal i.e. its scope is '*permissions*'
     * 
     * @param items
     * @return 
     */
    private boolean isRemovePermissionOperation(Item items)
    {
        // An item counts as a permission removal when its scope equals "*permissions*", ignoring
        // case. A null item or a null scope is not one.
        boolean flag = false;
        String scope;
        if(items == null)
            return flag;
        if ((scope=items.getScope()) != null)
        {
            if(scope.equalsIgnoreCase("*permissions*"))
            flag = true;
        }
        return flag;
    }

/**
 * 
 * @param userName
 * @param items
 * @return
 * @throws ConnectorException
 */
    public Result updateAccount(String userName, List<Item> items) {
        // Runs one command per final item, so a failure names the single command that failed.
        // Items with permission scope use remove.account.permission and the others use
        // modify.account.
        Result result = new Result(Result.Status.Committed);
        String operation;
        String cmdResAddnAtt="";
        String connectorCode = "";
        String tagValue = config.getString(ATTR_CONNECTOR_CODE);
        if (tagValue != null) {
            connectorCode = tagValue;
        }
        checkForListAttribute(userName, items, Boolean.FALSE, Boolean.TRUE);

        for (Item current_item: finalItems)
        {
            //In case remove permission then change permissions
            Boolean isPermission = isRemovePermissionOperation(current_item);
            operation = isPermission?"remove.account.permission":"modify.account";

            CommandBuilder cmdObj = new CommandBuilder(operation, this.config, this.m_defaultCommandInfo);
            List<Item> item_list = new ArrayList<Item>();
            item_list.add(current_item);
            Command cmd = cmdObj.buildCommand(userName, item_list);
            m_objSshComm.setCommand(cmd.getCommandString());
            log.debug(() -> "Command- Update User: " + cmd.getCommandString());

            String strResult = "";
            String strStatus = EXITSUCCESS;
            boolean bSkipCmdExecution = false;

            // On LINUX and SOLARIS, an item for which the builder added no option is not run and
            // counts as status "0".
            if ((connectorCode.equalsIgnoreCase("LINUX") || connectorCode.equalsIgnoreCase("SOLARIS"))
                    && cmd.noOptAdded) {
                bSkipCmdExecution = true;
            }

            if (!bSkipCmdExecution) {
                strResult = m_objSshComm.sshCommandExecute();
                strStatus = this.m_objSshComm.getShellExecutionStatus();
            }

            if (!strStatus.matches(EXITSUCCESS)) {
                throw new InvalidResponseException(
                        "Command failed. Status: " + strStatus + " , Output: " + strResult,
                        "Make sure standalone command works with the UNIX terminal. The standalone command is - "
                        + cmd.getCommandString(),
                        null);
            }
            // Check for LINUX/SOLARIS
            if (!isPermission && (connectorCode.equalsIgnoreCase("LINUX") || connectorCode.equalsIgnoreCase("SOLARIS"))) {
                // After each non-permission item, the aging options are applied from the original
                // request items. isCreateAccount is false here, so a failed aging command throws.
                setAddnlAttr(userName, items);
            }

        }

        return result;
    }

/**
 * 
 * @param groupName
 * @param items
 * @return
 * @throws ConnectorException
 */
	public Result updateGroup(String groupName, List<Item> items) {
		// Runs one groupmod per final item. dupgid is never sent on its own; it is added next to
		// groupid so both options go into one command.
		Result result = new Result(Result.Status.Committed);
		checkForListAttribute(groupName, items, Boolean.FALSE, Boolean.FALSE);
		
		for (Item current_item: finalItems)
        {
            // dupgid is sent together with groupid
            if ( ATTR_DUP_GID.equals(current_item.getName())){
                continue;
            }

            boolean isPermission = isRemovePermissionOperation(current_item);
            String operation = isPermission ? "remove.group.permission" : "modify.group";
            CommandBuilder cmdObj = new CommandBuilder(operation, this.config, this.m_defaultCommandInfo);
              List<Item> item_list = new ArrayList<Item>();
             
              /*
              *Understood that ATTR_GROUP_ID and ATTR_DUP_GID are passed as a pair 
              *Always existing(-g) options specific to the platform mandates that we pass
              *combination of both
              */
              if(ATTR_GROUP_ID.equals(current_item.getName()))
              {
                  // Pairing example: finalItems [groupid 500, dupgid true] build one command from
                  // both items, and the dupgid item's own iteration is skipped by the check above.
                  item_list.add(current_item);
                   for (Item item : finalItems)
                  {
                      if(ATTR_DUP_GID.equals(item.getName()))
                      {
                          item_list.add(item);
                          break;
                      }
                  }
              }
              else
                item_list.add(current_item);

            Command cmd = cmdObj.buildCommand(groupName, item_list);
            m_objSshComm.setCommand(cmd.getCommandString());
	          log.debug(() -> "Command - Update Group: " + cmd.getCommandString());
            String strResult = m_objSshComm.sshCommandExecute();
            String strStatus = this.m_objSshComm.getShellExecutionStatus();
            if (!strStatus.matches(EXITSUCCESS)) {
                throw new InvalidResponseException("Command failed. Status: " + strStatus + " Output: "
                        + strResult, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
            }
        }
		return result;
	}

	/**
	 * Creates the account or group and, unless skipped, reads it back.
	 * 
	 * @return 
	 */
    
    public Result create(String nativeIdentifier, List<Item> items) {
        // Logs in, dispatches on objectType, then optionally reads the object back. Create,
        // update, delete, enable, disable and unlock all follow this shape: init, unixLogin, run
        // the command, wrap errors.
        Result result = new Result(Result.Status.Committed);
    	try
    	{
          
        	// init takes the current configuration, and unixLogin returns at once when a session
        	// is already open.
        	m_objSshComm.init(config);
    	unixLogin();
        	
        if ("account".equals(objectType)) {
        	result = createAccount(nativeIdentifier, items);
        	// Stays true through the read-back below and is cleared at the end of this method.
        	this.skipAccountLockStatus = true;
        } else if ("group".equals(objectType)) {
        	result = createGroup(nativeIdentifier, items);
        }
        } catch (ConnectorException e) {
            log.error(() -> "Failed to create the " +objectType + " : " + nativeIdentifier + ". " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to create the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }
        // The read-back runs outside the try, so its failures are not wrapped with the create
        // message. If read returns null, the result is left without an object.
        boolean skip_read_on_create = this.config.getBoolean(ATTR_SKIP_READ_ON_CREATE);
        if(!result.isFailed() && !skip_read_on_create)
        {
            log.debug(() -> "Updating object to be returned in result by performing read on " + nativeIdentifier);
            Map<String, Object> attMap = read(nativeIdentifier);
            if (attMap != null)
                result.setObject(attMap);
        }
        this.skipAccountLockStatus = false;
        return result;
    }

    /**
     * Builds change.password from the items to carry the aging options. When the builder added no
     * option there is nothing to set, and a committed result without messages is returned.
     */
    private Result setAddnlAttr(String userName, List<Item> items) {
        String strStatus = EXITSUCCESS;
        Result result = new Result(Result.Status.Committed);

        CommandBuilder cmdObj = new CommandBuilder("change.password", this.config, this.m_defaultCommandInfo);
        cmdObj.buildCommand(userName, items);
        Command cmd = cmdObj.getCommand();
        m_objSshComm.setCommand(cmd.getCommandString());
        if (!cmd.noOptAdded) {
        
         log.debug(() -> "Set password aging attributes, comand: " + cmd.getCommandString());   
         String output = m_objSshComm.sshCommandExecute();
         log.debug(() -> "Setting additional attributes command:  "+ cmd.getCommandString() + " , returned Output: " + output);

            strStatus = this.m_objSshComm.getShellExecutionStatus();
            if (!strStatus.matches(EXITSUCCESS)) {
                // Outside account creation a failure throws. During creation the session is logged
                // off and the failure becomes a message on the result.
                if (!isCreateAccount) {
                    throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + output,
                            "Make sure standalone command works with the UNIX terminal. The standalone command is - "
                                    + cmd.getCommandString(),
                            null);
                } else {
                    unixLogoff();
                    String finalStrStatus = strStatus;
                    log.warn(() -> "Error while setting aging attributes. Status: " + finalStrStatus + " , Output: " + output);
                    result.add("Create account completed successfully for the user " + userName
                            + " , but failed to set password aging attributes. Status: " + strStatus + " , Output: "
                            + output);
                }
            }
        }

        return result;
    }

/**
* Enables the given unix object in respective unix system with given parameters.
* @param nativeIdentifier unique name of object.
* @param options parameters which needs to set while enabling the object.
* @return object of Result class.
* @throws ConnectorException
*/
    public Result enable(String nativeIdentifier, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);

      try
      {
          
          	m_objSshComm.init(config);
        unixLogin();
        CommandBuilder cmdObj = new CommandBuilder("enable.account", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(nativeIdentifier);
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command - Enable Account: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strStatus = this.m_objSshComm.getShellExecutionStatus();
        if (!strStatus.matches(EXITSUCCESS)) {
        	String connectorCode = config.getString(ATTR_CONNECTOR_CODE);
        	// On LINUX, a status of "254" gets a hint text appended to the output before the
        	// exception is built.
        	if (connectorCode != null && connectorCode.equalsIgnoreCase("LINUX")&& strStatus.matches(EXITERR)) {
      		  strResult += ". passwd: Unsafe operation (use -f to force)";
      	  }
            throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                    "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }
        } catch (ConnectorException e) {
            log.error(() -> "Failed to enable the account: " + nativeIdentifier + " . " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to enable the account: " + nativeIdentifier + " . " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }

        return result;
    }

/**
 * Unlocks the given unix object
 * @param nativeIdentifier unique name of object.
 * @param options parameters which needs to set while unlocking the object.
 * @return object of Result class.
 *
 * @throws ConnectorException
 */
    public Result unlock(String nativeIdentifier, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);
    
		try {
			m_objSshComm.init(config);
			unixLogin();

			CommandBuilder cmdObj = new CommandBuilder("unlock.account",this.config, this.m_defaultCommandInfo);
			Command cmd = cmdObj.buildCommand(nativeIdentifier);

			String connectorCode = config.getString(ATTR_CONNECTOR_CODE);
			// On LINUX, " --reset" is appended to the end of the built unlock command. With the
			// default pam_tally2 -u, this resets the failed-login counter.
			if (connectorCode != null && connectorCode.equalsIgnoreCase("LINUX")) {
				String strCounterDisable = "";
				strCounterDisable = cmd.getCommandString() + " --reset";
				cmd.setCommandString(strCounterDisable);
			}

			m_objSshComm.setCommand(cmd.getCommandString());
			log.debug(() -> "Command - Unlock account: " + cmd.getCommandString());
			String strResult = m_objSshComm.sshCommandExecute();
			String strStatus = this.m_objSshComm.getShellExecutionStatus();
			if (!strStatus.matches(EXITSUCCESS)) {
				throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
						"Make sure standalone command works with the UNIX terminal. The standalone command is - "
								+ cmd.getCommandString(),
						null);
			}
		} catch (ConnectorException e) {
			log.error(() -> "Unlock failed for the " + objectType + " : " + nativeIdentifier + " . " + e.getMessage(),
					e);
			throw e;
		} catch (Exception e) {
			ConnectorException ex = new ConnectorException(
					"Unlock failed for the " + objectType + " : " + nativeIdentifier + " . " + e.getMessage(), null, e);
			log.error(() -> ex.getMessage(), ex);
			throw ex;
		}
		return result;
	}
  
/**
 * authenticate
 * @param identity name of account to authenticate
 * @param password password of this account
 * @return object of Map<String, Object>
 * @throws AuthenticationFailedException
 */
    public Map<String, Object> authenticate(String identity, String password) throws AuthenticationFailedException {
    	
    	// Checks the identity's credentials by opening and closing an SSH login as that user, then
    	// returns read(identity). A null read ends in ObjectNotFoundException.
    	try
    	{
    		String sshPort = config.getString(ATTR_SSH_PORT);
    		m_hostName = config.getString(ATTR_HOST);
    		if(m_hostName ==null)
    		{
	    		m_hostName = config.getString(ATTR_UNIX_SERVER_HOST);
    		}
	    	// This login uses the identity's own account, not the configured sudo user.
	    	m_isSudoUser = false;
	        if ( Util.isNullOrEmpty(m_hostName) )
				throw new InvalidConfigurationException("Unix Server Host is required." , null, null);
			if ( Util.isNullOrEmpty(sshPort) )
				throw new InvalidConfigurationException("SSH Port is required." , null, null);
			if ( Util.isNullOrEmpty(identity) )
				throw new InvalidConfigurationException("User Name is required." , null, null);

        	m_hostName = m_hostName.trim();
			sshPort = sshPort.trim();
			
			// convert SSH Port Number into Integer
			int portNo = 22;
			try {               
				// The parsed port replaces the 22 above. A non-numeric port throws instead of
				// falling back to 22.
				portNo = Integer.parseInt(sshPort);
			} catch ( NumberFormatException e ) {
                InvalidConfigurationException ex = new InvalidConfigurationException(e);
                ex.setDetailedError("The port number provided is incorrect for host: " + m_hostName + ". " + e.getMessage());
                ex.setPossibleSuggestion("Provide numeric value for SSH Port.");
                throw ex;
			}
			
			// Any open session is closed first, so the check uses a new login with the given
			// credentials.
			if(m_isLogin)
			{
				unixLogoff();
			}
			// login with the given credentials
			m_objSshComm.sshLogin(m_hostName, portNo, identity, password, true);
			// The login is marked and then ended at once; authentication keeps no session open.
			m_isLogin = true;
			unixLogoff();
    	}
        catch (ConnectorException e)
        {
            log.error(() ->  "User authentication failed. " + e.getMessage(), e);
            throw e;
        }
        catch (Exception e)
        {
            // Other failures during login are reported as AuthenticationFailedException naming the
            // host.
            AuthenticationFailedException ex = new AuthenticationFailedException("User authentication failed for the host: " + m_hostName + " . " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }

        // read runs after the logoff and outside the try, so a failure there is not wrapped as an
        // authentication failure.
        Map<String, Object> obj = read(identity);
        if ( null == obj )
            throw new ObjectNotFoundException("An object named '" + identity + "' was not found." , null, null);
        return obj;
    }

/**
 * disable
 * @param nativeIdentifier unique name of object.
 * @param options parameters which needs to set while disabling the object.
 * @return object of Result class.
 * @throws ConnectorException
 */
    public Result disable(String nativeIdentifier, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);
      try {
    	  
              	m_objSshComm.init(config);
      		unixLogin();
      		
      		CommandBuilder cmdObj = new CommandBuilder("disable.account", this.config, this.m_defaultCommandInfo);
            Command cmd = cmdObj.buildCommand(nativeIdentifier);
            m_objSshComm.setCommand(cmd.getCommandString());
            log.debug(() -> "Command - Disable Account: " + cmd.getCommandString());
            String strResult = m_objSshComm.sshCommandExecute();
            String strStatus = this.m_objSshComm.getShellExecutionStatus();

            if (!strStatus.matches(EXITSUCCESS)) {
                throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                        "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
            }
        } catch (ConnectorException e) {
            log.error(() -> "Failed to disable the account: " + nativeIdentifier + " . " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to disable the account: " + nativeIdentifier + " . " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }

        return result;
    }

	/**
	 * Dispatches to updateAccount or updateGroup after login. For any other object type, the empty
	 * committed result is returned.
	 */
	public Result update(String nativeIdentifier, List<Item> items) {
		Result result = new Result(Result.Status.Committed);
		try {
			m_objSshComm.init(config);
			unixLogin();
			if ("account".equals(objectType)) {

				result = updateAccount(nativeIdentifier, items);
			} else if ("group".equals(objectType)) {
				result = updateGroup(nativeIdentifier, items);
			}
			return result;

		} catch (ConnectorException e) {
			log.error(
					() -> "Failed to update the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			ConnectorException ex = new ConnectorException(
					"Failed to update the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), null, e);
			log.error(() -> ex.getMessage(), ex);
			throw ex;
		}
	}

/**
 * This method deletes an account from the unix system
 * @param userName this is the name of the account to be deleted.
 * @param options The Map contains the attributes like Force delete or remove home directory
 * @return 
 * @throws ConnectorException
 *
 */
    public Result deleteAccount(String userName, Map<String, Object> options) {
        // Options such as removeHome are passed to the builder, which maps them to userdel flags
        // from the command info, for example -r.
        Result result = new Result(Result.Status.Committed);
        CommandBuilder cmdObj = new CommandBuilder("delete.account", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(userName, options);
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command - Delete Account: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strStatus = this.m_objSshComm.getShellExecutionStatus();

        if (!strStatus.matches(EXITSUCCESS)) {
            throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                    "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }

        return result;
    }

    /**
     * This method deletes a group from the unix system
     * @param groupName
     * @return 
     * @throws ConnectorException
     *
     */
    public Result deleteGroup(String groupName) {
        // Builds delete.group from the name alone. A non-zero status throws with the command text.
        Result result = new Result(Result.Status.Committed);
        CommandBuilder cmdObj = new CommandBuilder("delete.group", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(groupName);
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command- Delete Group: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strStatus = this.m_objSshComm.getShellExecutionStatus();

        if (!strStatus.matches(EXITSUCCESS)) {
            throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                    "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }

        return result;
    }

    public Result delete(String nativeIdentifier, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);
        try {
                      
                      	m_objSshComm.init(config);
                  	unixLogin();
            
            if ("account".equals(objectType)) {
              
                result = deleteAccount(nativeIdentifier, options);
            } else if ("group".equals(objectType)) {
                result = deleteGroup(nativeIdentifier);
            }
        } catch (ConnectorException e) {
            log.error(() -> "Failed to delete the " +objectType + " : " + nativeIdentifier + " . " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to delete the " + objectType + " : " + nativeIdentifier + " . " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }

        return result;
    }

    /**
     * Reads the object from the unix system. The base implementation returns null.
     * @param nativeIdentifier unique name of object
     * @return object of Map<String, Object>.
     *
     */

        public Map<String, Object> read(String nativeIdentifier) {
        	// Returns null. create then leaves the result object unset, authenticate throws
        	// ObjectNotFoundException, and the disabled-account check lets the change go ahead.
        	return null;
        }

    /**
     * Fetches one group with the get.group command and maps its colon-separated fields to schema
     * attributes by their index in the group layout. For example, layout [name, password, gid,
     * users] and output "staff:x:50:u1,u2" give gid "50" and users "u1,u2".
     */
    public Map<String, Object> readGroup(String nativeIdentifier) {
        Map<String, Object> attMap = null;
        // The layout comes from configuration when it is a list and from the default when it is
        // absent; anything else is a configuration error.
        if (this.config.getAttribute(ATTR_GROUP_DB_FORMAT) == null) {
            log.debug(() -> "The attribute " + ATTR_GROUP_DB_FORMAT
                    + " is not defined in the configuration. Considering default.");
            this.m_groupDBFormat = this.DEF_GROUP_DB_FORMAT;
        } else if (this.config.getAttribute(ATTR_GROUP_DB_FORMAT) instanceof List) {
            this.m_groupDBFormat = (List<String>) this.config.getAttribute(ATTR_GROUP_DB_FORMAT);
        } else {
            throw new InvalidConfigurationException("The 'group' file format is not defined.",
                    "Specify the list of attributes under the parameter " + ATTR_GROUP_DB_FORMAT, null);
        }

        // The command is built from the get.group key, which is getent group followed by the name
        // in the default tables.
        CommandBuilder cmdObj = new CommandBuilder(UNIX_GET_GROUP, this.config,this.m_defaultCommandInfo);
        String command = null;
        if(cmdObj != null){
            Command cmd = cmdObj.buildCommand(nativeIdentifier );
            if (cmd != null){
                command  = cmd.getCommandString();
            }
        }
        m_objSshComm.setCommand(command);
        String strResult = m_objSshComm.sshCommandExecute();

        String output = m_objSshComm.getResult();
        String strStatus = m_objSshComm.getShellExecutionStatus();
        // Success needs status "0" and output. Status "2" means the group was not found, and any
        // other status throws with the command text.
        if(strStatus.equals(EXITSUCCESS) && output != null)
        {
            Schema grpSchema = this.config.getSchema("group");
            int kwdIndex = -1;
            String[] grpRow = null;
            try{
            // split keeps inner empty fields but drops trailing ones, so a group with no members
            // yields a shorter row; the index check below allows for this.
            grpRow = strResult.split(":");
            }catch( PatternSyntaxException e){
                throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
            }
            List<Schema.Attribute> schemaAttrs;
            Schema.Attribute attribute;
            Iterator<Schema.Attribute> schemaAttrsIter = null;

            if (grpRow != null) {
                attMap = new HashMap<String, Object>();

                if (grpSchema != null) {
                    schemaAttrs = grpSchema.getAttributes();
                    if (schemaAttrs != null)
                        schemaAttrsIter = schemaAttrs.iterator();
                }

                // Schema attributes that have no position in the layout, or whose position lies
                // beyond the row's length, are left out of the map.
                while (schemaAttrsIter.hasNext()) {
                    attribute = schemaAttrsIter.next();
                    if ((kwdIndex = this.m_groupDBFormat.indexOf(attribute.getName())) != -1
                            && kwdIndex < grpRow.length) {
                        attMap.put(attribute.getName(), grpRow[kwdIndex]);
                    }

                }
            } // GRP ROW IF
        }
        else if(strResult != null && strStatus.equals(NOGROUPFOUND))
            throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
        else
            throw new InvalidResponseException("Command failed. Cannot collect group's attribute information. Status: "
                    + strStatus + ". Output: " + output,  "Make sure standalone command works with the UNIX terminal. The standalone command is - "
                    + command, null);

        return attMap;
    }
	

    /**
     * copy - returns a copy of the Map<String, Object>() object.
     * 
     * @return object of Map<String, Object>.
     */
    private Map<String, Object> copy(Map<String, Object> obj) {
        // Shallow copy: the map is new but its values are shared. null stays null.
        return (null != obj) ? new HashMap<String, Object>(obj) : null;
    }

    /**
     * logins .
     */
    protected void unixLogin() {

    	// Opens the session used by every operation. While m_isLogin is true it returns at once,
    	// so repeated calls within one operation reuse the same shell.
    	if(m_isLogin) {
    		return;
    	}
        String sshPort = config.getString(ATTR_SSH_PORT);
        String userName = config.getString(ATTR_SUDO_USER);
        String userPasswd = config.getString(ATTR_SUDO_USER_PASSWD);
        // The host comes from "host" and falls back to "UnixServerHost" when that key is absent.
        m_hostName = config.getString(ATTR_HOST);
        if(m_hostName ==null)
        {
            m_hostName = config.getString(ATTR_UNIX_SERVER_HOST);
        }
        if (Util.isNullOrEmpty(m_hostName))
            throw new InvalidConfigurationException("Unix Server Host is required.", null, null);
        if (Util.isNullOrEmpty(sshPort))
            throw new InvalidConfigurationException("SSH Port is required.", null, null);
        if (Util.isNullOrEmpty(userName))
            throw new InvalidConfigurationException("User Name is required.", null, null);
        m_isSudoUser = this.config.getBoolean(ATTR_IS_SUDO_USER);
        m_hostName = m_hostName.trim();
        sshPort = sshPort.trim();
        userName = userName.trim();
        // convert SSH Port Number into Integer
        int portNo = 22;
        try {
            portNo = Integer.parseInt(sshPort);
        } catch (NumberFormatException e) {
            InvalidConfigurationException ex = new InvalidConfigurationException(e);
            ex.setDetailedError("The port number provided is incorrect for host: " + m_hostName + ". " + e.getMessage());
            ex.setPossibleSuggestion("Provide numeric value for SSH Port.");
            throw ex;
        }
      
        // login with the given credentials
        m_objSshComm.sshLogin(m_hostName, portNo, userName, userPasswd, false);
        //Open a interactive communication shell for command execution
        m_objSshComm.sshShellStart();
 
        // Determine the prompt type
        m_objSshComm.setShellPrompt();
        // The order is login, start an interactive shell, then detect the prompt. The flag is set
        // only after all three, so a failure in any of them leaves the flag false and the next
        // call logs in again.
        m_isLogin = true;
        
    }

    /**
     * Logs in as the account itself with its current password, closing any earlier session first.
     * setPassword uses it for self changes, so passwd runs as that user and asks for the current
     * password.
     */
    protected void selfUnixLogin(String nativeIdentifier, String currentPassword) {
    	if(m_isLogin) {
    		unixLogoff();
    	}
        String sshPort = config.getString(ATTR_SSH_PORT);
        String userName = nativeIdentifier;
        String userPasswd = currentPassword;
        m_hostName = config.getString(ATTR_HOST);
        if(m_hostName ==null)
        {
            m_hostName = config.getString(ATTR_UNIX_SERVER_HOST);
        }
        if (Util.isNullOrEmpty(m_hostName))
            throw new InvalidConfigurationException("Unix Server Host is required.", null, null);
        if (Util.isNullOrEmpty(sshPort))
            throw new InvalidConfigurationException("SSH Port is required.", null, null);
        if (Util.isNullOrEmpty(userName))
            throw new InvalidConfigurationException("User Name is required.", null, null);
        m_isSudoUser = this.config.getBoolean(ATTR_IS_SUDO_USER);
        m_hostName = m_hostName.trim();
        sshPort = sshPort.trim();
        userName = userName.trim();
        // convert SSH Port Number into Integer
        int portNo = 22;
        try {
            portNo = Integer.parseInt(sshPort);
        } catch (NumberFormatException e) {
            InvalidConfigurationException ex = new InvalidConfigurationException(e);
            ex.setDetailedError("The port number provided is incorrect for host: " + m_hostName + ". " + e.getMessage());
            ex.setPossibleSuggestion("Provide numeric value for SSH Port.");
            throw ex;
        }

        // login with the given credentials
        m_objSshComm.sshLogin(m_hostName, portNo, userName, userPasswd, true);
        //Open a interactive communication shell for command execution
        m_objSshComm.sshShellStart();
        // Determine the prompt type
        m_objSshComm.setShellPrompt();
        m_isLogin = true;
    }

    /**
     * This method logs out Unix connection
     */
    protected void unixLogoff() {

        // Writes the collected session output to the debug log, then stops the shell, logs off and
        // resets the prompt. Errors are logged as warnings and not thrown, so close and error
        // paths keep going.
        if (Util.isNotNullOrEmpty(m_objSshComm.getSessionOutput())) {
            // We have some data on Session dump.
            log.debug(()-> "Session Output dump: " + m_objSshComm.getSessionOutput());
        }
        try {
        	m_objSshComm.sshShellStop();
            m_objSshComm.sshLogoff();
            //Making sure if the same instance is continuously used for another program ,there is no conflicting state.
            m_objSshComm.resetPrompt();

            // Cleared only after the stop, logoff and prompt reset all succeed.
            m_isLogin = false;

        } catch (ConnectorException e) {
            log.warn(() -> "Failed to close connection to host: " + m_hostName + ". Error: " + e.getMessage());
        } catch (Exception e) {
            log.warn(() ->"Failed to close connection to host: " + m_hostName + ". Error: " + e.getMessage());
        }
    }

    /**
     * This method called for testing the ssh connection
     * 
     * @return true if the test command succeeded
     */
    private boolean unixTestSshCommunication() {
        // Runs the testconnection command, an echo by default, and throws unless the status is
        // "0". Otherwise it returns true.
        Boolean flag = false;
        CommandBuilder cmdObj = new CommandBuilder("testconnection", this.config, this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand();
        m_objSshComm.setCommand(cmd.getCommandString());
        log.debug(() -> "Command - Test Connection: " + cmd.getCommandString());
        String strResult = m_objSshComm.sshCommandExecute();
        String strExitStatus = this.m_objSshComm.getShellExecutionStatus();
        if (!strExitStatus.matches(EXITSUCCESS)) {
            throw new InvalidResponseException("Unexpected output captured. Host: " + m_hostName + ". Output: "
                    + strResult, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
        }

        flag = true;
        return flag;
    }

    /**
     * Test connection consists of init, the sudo-user login and the echo check. Failures are
     * logged and rethrown as ConnectorException.
     */
    public void testConnection() {

      try
      {

        	m_objSshComm.init(config);
    		unixLogin();
    		unixTestSshCommunication();
        }
        catch(ConnectorException e){
     
            log.error(() -> "TestConnection failed. " + e.getMessage(), e);
            throw e;
    
    
        }
     
        catch (Exception e)
        {
          
            ConnectorException ex = new ConnectorException("TestConnection failed for host: " + m_hostName + ". " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * This method checks the basic error in password string.
     * 
     * @param strResult
     *            This param is used to see if it contains any password errors
     * @param command
     *            The executed command, shown in the suggestion
     */
    @SuppressWarnings("unchecked")
    private void CheckPasswdBasicErrors(String strResult, String command) {
        // Maps an output fragment to an error text. The first fragment found in the passwd output
        // throws with its text and a suggestion naming the command.
        Map<String, String> mpPasswdBasicErrors = (Map<String, String>) this.config.getAttribute(ATTR_PASSWD_BASIC_ERROR);
        for (Map.Entry<String, String> entError : mpPasswdBasicErrors.entrySet()) {
            if (strResult.contains(entError.getKey())) {
                throw new ConnectorException("Command failed. Output: " + entError.getValue(),
                        "Make sure standalone command works with the UNIX terminal. The standalone command is - " + command, null);
            }
        }
    }

    /**
     * This method checks the password related errors.
     * 
     * @param strResult
     *            This param is used to see if it contains any password errors
     * @param command
     *            The executed command
     */
    @SuppressWarnings("unchecked")
    private void CheckPasswdErrors(String strResult, String command) {
        // Same check using the PasswdErrors map and without a suggestion. setPasswordSsh calls it
        // when the prompt table asks for an unknown reply.
        Map<String, String> mpPasswdErrors = (Map<String, String>) this.config.getAttribute(ATTR_PASSWD_ERROR);
        for (Map.Entry<String, String> entError : mpPasswdErrors.entrySet()) {
            if (strResult.contains(entError.getKey())) {
                throw new ConnectorException("Command failed. Output: " + entError.getValue(),null, null);
            }
        }
    }

    /**
     * This method checks if the password succeeded or not.
     * 
     * @param strResult
     *            This param is used to check if its an success message
     */
    @SuppressWarnings("unchecked")
    private Boolean CheckPasswdSuccess(String strResult) {
        // Walks the success list in order, and a fragment found in the output means success. An
        // entry equal to the NoOutput value decides at once: true when the output without the
        // prompt is blank, false otherwise. Later entries are then not checked.
        String NoOutput = this.config.getString(ATTR_NOOUTPUT);
        List<String> lstSuccessMsgs = (ArrayList<String>) this.config.getAttribute(ATTR_PASSWD_SUCCESS);
        for (String strSuccessMsg : lstSuccessMsgs) {
            if (true == strResult.contains(strSuccessMsg)) {
                return true;
            } else if (strSuccessMsg.equals(NoOutput)) {
                String strtemp = m_objSshComm.removeResultPrompt(strResult).trim();
                if (strtemp.length() == 0)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Resetting connector specific password for the given identity.
     * @param nativeIdentifier unique name of object
     */
    protected void setPasswordInResetMode(String nativeIdentifier) {
    }

    /**
     * Make password changes using the interactive passwd prompts.
     * 
     * @param nativeIdentifier
     *            The user name to perform the password action on
     * @param newPassword
     *            The new password
     * @param currentPassword
     *            The current password for a self change, or null
     * @param result
     *            The result of the operation
     */
    private void setPasswordSsh(String nativeIdentifier, String newPassword, String currentPassword, Result result) {
        // Drives passwd interactively. It starts the command in multi-part mode, answers each
        // stage of the PasswdPrompts table by finding that stage's prompt text in the latest
        // output, and finally checks that the shell prompt came back with status "0". On LINUX
        // each failure path falls back to setPasswordNonInteractive.
        String connectorCode = this.config.getString(ATTR_CONNECTOR_CODE);
        boolean isLinux = "LINUX".equalsIgnoreCase(connectorCode);
        int passwdPrompt = 0;
        // Cleared so that a flag left by an earlier change does not mark the first reply as the
        // last one.
        m_objSshComm.setLastPasswordPrompt(false);
        CommandBuilder cmdObj = new CommandBuilder("change.password", this.config, this.m_defaultCommandInfo);
        Command cmd = null;
        // A self change builds passwd without a user name so it acts on the logged-in account. A
        // reset names the target user.
        if (currentPassword != null) {
            cmd = cmdObj.buildCommand();
        } else {
            cmd = cmdObj.buildCommand(nativeIdentifier);
        }
        String strCommand = cmd.getCommandString();
        final String strCmd = strCommand;
        log.debug(() -> "Command- Set Password: " + strCmd);
        
        // Multi-part mode keeps the command open, so the replies below go to the same passwd
        // process.
        m_objSshComm.setCommandMultiPart(true);
        if (currentPassword != null) {
            // A self change runs as the user itself, so the sudo flag is turned off for it.
            m_objSshComm.disableIsSudoUserFlag();
        }
        m_objSshComm.setCommand(strCommand);
        String strResult = m_objSshComm.sshCommandExecute();

        // Errors such as an unknown user are caught before any prompt is answered.
        CheckPasswdBasicErrors(strResult, strCommand);

        Map<Integer, Map<String, String>> mpPrompts = null;
        if (this.config.getAttribute(ATTR_PASSWD_PROMPT) == null) {
            throw new InvalidConfigurationException("The attribute '" + ATTR_PASSWD_PROMPT
                    + "' not found in the application configuration.", null, null);
        } else if (this.config.getAttribute(ATTR_PASSWD_PROMPT) instanceof Map) {
            // The TreeMap walks the stages in ascending key order. For example, {1: {"New
            // password:": NewPassword}, 2: {"Retype new password:": NewPassword}} answers the two
            // prompts in that order. A stage with no matching prompt sends nothing.
            mpPrompts = new TreeMap<Integer, Map<String, String>>(
                    (Map<Integer, Map<String, String>>) this.config.getAttribute(ATTR_PASSWD_PROMPT));
        } else {
            throw new InvalidConfigurationException("The attribute '" + ATTR_PASSWD_PROMPT + "' is not in valid format.",
                    "Make sure application configuration attribute '" + ATTR_PASSWD_PROMPT + "' is set correctly.", null);
        }
       
        for (Map.Entry<Integer, Map<String, String>> entPromptMap : mpPrompts.entrySet()) {
            for (Map.Entry<String, String> entPrompt : entPromptMap.getValue().entrySet()) {

                // Check whether the system prompt is the expected one
                if ( strResult.trim().indexOf(entPrompt.getKey().trim()) != -1) {
                    // NewPassword sends the new password and counts toward MAX_PASSWD_PROMPT,
                    // CurrentPassword sends the current one, and SshUserPassword sends the
                    // configured sudo password. Any other value first runs the error table, which
                    // throws when the output holds a known error.
                    if (0 == entPrompt.getValue().compareTo(ATTR_NEW_PASSWD)) {
                        strCommand = newPassword;
                        passwdPrompt++;
                    } else if (0 == entPrompt.getValue().compareTo(ATTR_CURRENT_PASSWD)) {
                        strCommand = currentPassword;
                    } else if (0 == entPrompt.getValue().compareTo(ATTR_SSH_USER_PASSWD)) {
                        strCommand = this.config.getString(ATTR_SUDO_USER_PASSWD);
                    } else {
                        // this condition checks the unexpected prompt
                        CheckPasswdErrors(strResult, strCommand);

                        // If we have reached here, it means we have some garbled
                        // message completely different which requires to be
                        // updated in application configuration.
                        if (isLinux) {
                            // On LINUX an unknown reply is not fatal: the password is set again
                            // through the non-interactive path.
                            log.warn(() -> "Retrying password change using non-interactive mode as inteactive password " +
                                    "change failed. Unexpected input parameter " + entPrompt.getValue() + " found on the prompt." +
                                    " Make sure application configuration attribute '" + ATTR_PASSWD_PROMPT +
                                    "' is set correctly. Retrying password change using non-interactive mode.");
                            // The interactive session is left in the middle of the dialogue, so it
                            // is closed and a new login of the same kind is made before the
                            // non-interactive attempt.
                            unixLogoff();
                            if (currentPassword == null) {
                                unixLogin();
                            } else {
                                selfUnixLogin(nativeIdentifier, currentPassword);
                            }
                            setPasswordNonInteractive(nativeIdentifier, newPassword, currentPassword);
                            return;
                        }
                        
                        throw new InvalidResponseException("Unexpected input parameter " + entPrompt.getValue()
                                + " found on the prompt.", "a) Make sure application configuration attribute '"
                                + ATTR_PASSWD_PROMPT + "' is set correctly. ", null);
                    }

                    // After the second NewPassword reply, the next send is marked as the last
                    // prompt.
                    if (passwdPrompt == MAX_PASSWD_PROMPT )
                        m_objSshComm.setLastPasswordPrompt(true);

                    // On reaching correct prompt set the command
                    m_objSshComm.setCommandPart(strCommand);
                    strResult = m_objSshComm.sshCommandExecute();

                    // One reply is sent per stage, and the next stage is matched against the
                    // output that this reply produced.
                    break;

                } // if for checking specific prompt


            } // Inner for for map

        } // Outer For for map of containing maps

        // Check the prompt information
        if (strResult.endsWith(m_objSshComm.getPrompt())) {
            // Reaching here means the output ended with the shell prompt, so passwd has finished.
            // Multi-part mode ends, and only now is the exit status of passwd read.
            m_objSshComm.setCommandMultiPart(false);
            // Finally check the status of password action
            String strStatus = this.m_objSshComm.getShellExecutionStatus();

            if (!strStatus.matches(EXITSUCCESS)) {
                if (isLinux) {
                    final String finalStrResult = strResult;
                    log.warn(() -> "Retrying password change using non-interactive mode as inteactive password " +
                            "change failed. password change command failed. Status: " + strStatus + " , Output: " + finalStrResult
                            + ". The standalone command was - " + strCmd);
                    // The shell is back at its prompt here, so the non-interactive attempt reuses
                    // the session without a new login.
                    setPasswordNonInteractive(nativeIdentifier, newPassword, currentPassword);
                    return;
                    
                } else {
                throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                        "Make sure standalone command works with the UNIX terminal. The standalone command is - " + strCmd, null);
            }
            }            
        } else {
           
           if (isLinux) {
                final String finalStrResult = strResult;
                log.warn(() -> "Retrying password change using non-interactive mode as inteactive password " +
                        "change failed. Password prompt mismatch. Check the shell output for more details. " + finalStrResult);

                unixLogoff();
                if (currentPassword == null) {
                    unixLogin();
                } else {
                    selfUnixLogin(nativeIdentifier, currentPassword);
                }
                setPasswordNonInteractive(nativeIdentifier, newPassword, currentPassword);
                return;
           } else {
            // Off LINUX, a missing prompt is a configuration error. Its suggestion lists the
            // password policy, the prompt table and sshWaitTime.
            throw new InvalidConfigurationException("Password prompt mismatch. Check the shell output for more details. "
                    + strResult, "a) Make sure the provided password is correct as per the password policy defined "
                    + "on the UNIX machine. b) Make sure application configuration attribute '" + ATTR_PASSWD_PROMPT
                    + "' is set correctly. c) Tune the parameter 'sshWaitTime'.", null);
            
           }

        }
    }

    /**
     * This method sets the password in non interactive mode.
     * @param nativeIdentifier unique name of account.
     * @param newPassword password for this account.
     * @param currentPassword existing password.
     */
    private void setPasswordNonInteractive(String nativeIdentifier, String newPassword, String currentPassword) {
        // Builds "prefix answers | passwd ...", where the prefix prints one answer per line. A
        // reset sends the new password twice; a self change sends the current password and then
        // the new one twice, matching passwd's prompt order.
        log.info(() -> "Set Password using non-interactive mode.");
        // A prefix from configuration wins; otherwise the default table's entry is used, which the
        // Linux table sets to printf.
        String chgPwdPrefix = this.config.getString("change.password.noninteractive");

        if (chgPwdPrefix == null) {
            chgPwdPrefix = ((Map<String, String>) this.m_defaultCommandInfo.get("commandNames"))
                    .get("change.password.noninteractive");
        }
            CommandBuilder cmdObj = new CommandBuilder("change.password", this.config, this.m_defaultCommandInfo);
            Command cmd = null;
            if (currentPassword != null) {
                cmd = cmdObj.buildCommand();
            } else {
                cmd = cmdObj.buildCommand(nativeIdentifier);
            }

        CommandBuilder cmdObjNonInteractive = new CommandBuilder("change.password.noninteractive", this.config, this.m_defaultCommandInfo);
                cmdObjNonInteractive.validateCommand(chgPwdPrefix, chgPwdPrefix, DEFAULT_NON_INTERACTIVE_COMMAND, null);
		// retrieve sudo command if any
		String passwdCommand = cmd.getCommandString();
		String sudoCmdPrefix = null;
		// The sudo prefix is written into the command only for a reset by a sudo user, because a
		// self change runs as the user.
		if (m_isSudoUser && currentPassword == null) {
			sudoCmdPrefix = m_objSshComm.getSudoCommand();
			passwdCommand = sudoCmdPrefix.concat(SPACE).concat(passwdCommand);
		}

		// escape password
		newPassword = addEscapeChars(newPassword);
		// Both passwords are escaped before they are put on the command line, so shell characters
		// in them reach printf literally. A null current password stays null.
		currentPassword = addEscapeChars(currentPassword);

		StringBuilder command = new StringBuilder();
		StringBuilder dummyCommand = new StringBuilder();
		List<String> passwords = new ArrayList<String>();
		passwords.add(newPassword);

		if (currentPassword == null) {/* password for reset operation */

			// Reset example with the default prefix: printf "%s\n" NEW NEW | <sudo prefix> passwd
			// user1, where NEW is the escaped password.
			command.append(chgPwdPrefix).append(SPACE).append(newPassword).append(SPACE).append(newPassword)
					.append(PIPE);
			// The masked twin, with **** in place of each password, is what the debug log and the
			// error suggestion show.
			dummyCommand.append(chgPwdPrefix).append(SPACE).append("****").append(SPACE).append("****").append(PIPE);

		} else {
			command.append(chgPwdPrefix).append(SPACE).append(currentPassword).append(SPACE).append(newPassword)
					.append(SPACE).append(newPassword).append(PIPE);

			passwords.add(currentPassword);

			dummyCommand.append(chgPwdPrefix).append(SPACE).append("****").append(SPACE).append("****").append(SPACE).append("****")
					.append(PIPE);
		}

		// The piped prefix goes in front of passwd, so printf's output becomes passwd's input.
		String finalCommand = command.toString() + passwdCommand;
		
		// The communicator's sudo flag is turned off while this command runs. For a reset by a
		// sudo user it is turned back on afterwards.
		if (m_isSudoUser) {
			m_objSshComm.disableIsSudoUserFlag();
		}
		
		m_objSshComm.setCommand(finalCommand);
		m_objSshComm.setPasswordList(passwords);

		log.debug(() -> "Command being executed: " + dummyCommand);
		String strResult = m_objSshComm.sshCommandExecute();

		if (m_isSudoUser && currentPassword == null) {
                m_objSshComm.enableIsSudoUserFlag();
            }
            // The status read here belongs to the shell pipeline, which reports its last command,
            // passwd. The error shows the masked command.
            String strStatus = this.m_objSshComm.getShellExecutionStatus();
            if (!strStatus.matches(EXITSUCCESS)) {
                throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult,
                            "Make sure standalone command works with the UNIX terminal. The standalone command is - " + dummyCommand, null);
                }
           
        }

    /**
	 * This method adds escape characters to special characters in password
	 * string.
	 * 
	 * @param password
	 * @return password if found null or password with escape characters.
	 * @throws ConnectorException
	 */
	@SensitiveTraceReturn
	protected String addEscapeChars(String password) {

		// A configured change.password.regex replaces the default pattern. The replacement
		// "\\\\$1" means a literal backslash followed by group 1, so a configured pattern needs a
		// capture group; for example, "p@ss" becomes "p\@ss". null passes through, and an invalid
		// pattern throws InvalidRequestException.
		if (password != null) {
			String chgPwdRegex = this.config.getString("change.password.regex");
			try {
				if (chgPwdRegex != null) {
					password = password.replaceAll(chgPwdRegex, "\\\\$1");
				} else {
					password = password.replaceAll(REGEX_PASSWORD_ESCAPE, "\\\\$1");
				}
			} catch (PatternSyntaxException e) {
				throw new InvalidRequestException(
						"Adding escape characters to password string is failed." + "Invalid regular expression syntax. "
								+ e.getMessage(),
						null, e);
			}

		}
		return password;
	}

    /**
    * Calling connector specific method to set the password in permanent mode 
    * for the given identity.
    * @param nativeIdentifier unique name of object
    */
    public void setPasswordPermanentMode(String nativeIdentifier) {
    }
    
    /**
     * This method set the password for provided user using native unix commands.
     */

    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration,
            Map<String, Object> options) {
        // Order of steps: the disabled-account check reads before the session is opened, then
        // login happens as the sudo user for a reset or as the account for a self change, then the
        // password dialogue runs, then reset-mode or permanent-mode handling follows.
        long startTime = System.currentTimeMillis();
        Result result = null;
        try {
            result = new Result(Result.Status.Committed);
            denyChangePasswordForDisabledAccount(nativeIdentifier);
            
            m_objSshComm.init(config);
            if (currentPassword == null) {
                unixLogin();
            } else {
                selfUnixLogin(nativeIdentifier, currentPassword);
            }   
            setPasswordSsh(nativeIdentifier, newPassword, currentPassword, result);
                // When preExpire is true, setPasswordInResetMode is called. Otherwise an
                // administrator reset, with no current password, calls setPasswordPermanentMode,
                // and a self change calls neither.
                if (options != null && options.get("preExpire")!=null && (Boolean) options.get("preExpire") == true ) {
                    setPasswordInResetMode(nativeIdentifier);
                }  else if ( currentPassword == null) {
                    setPasswordPermanentMode(nativeIdentifier);
                }

        } catch (ConnectorException e) {
            log.error(() -> "Failed to set the password for the account: " + nativeIdentifier + " , on the host: " + m_hostName
                    + " . " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to set the password for the account: " + nativeIdentifier
                    + " , on the host: " + m_hostName + " . " + e.getMessage(), null, e);
            log.error(() -> ex.getMessage(), ex);
            throw ex;
        }
        log.info(() -> "Set password execution took: " + (System.currentTimeMillis() - startTime) + " milliseconds");
        return result;
    }

    
     /**
      * Acts only when the flag is set. The account is read, and a true "*disabled*" value stops
      * the change; a null read or a missing value lets it go ahead.
      */
     protected void denyChangePasswordForDisabledAccount(String nativeIdentifier) {
              boolean skipChangePasswordForDisabledAccount = this.config
                      .getBoolean(ATTR_DENY_CHANGE_PASSWORD_FOR_DISABLED_ACCOUNT);
              if (skipChangePasswordForDisabledAccount) {
                  Map<String, Object> attMap = read(nativeIdentifier);
                  if (attMap != null && attMap.get("*disabled*") != null && (Boolean) attMap.get("*disabled*") ) {
                      throw new InvalidRequestException("Failed to set the password for the account: '" + nativeIdentifier + "', on the host: '"
                          + this.config.getString("host") + "'. Change password operation is not allowed for the disabled account.", null, null);    
                  }
              }
          }


    /**
     * Looks for the first "*password*" item and sets it as a reset. Any failure logs off, is
     * logged, and becomes a message on the returned result, so account creation still counts as
     * committed.
     */
    protected Result setInitialPassword(String user, List<Item> items) {
        Result result = new Result(Result.Status.Committed);
        String errorMsg = "Create account completed successfully for the user " + user + " , but failed to set the password.";
        for (Item item : items) {
            if (item.getName().equals("*password*")) {

                try {
                    setPasswordSsh(user, item.getValue().toString(), null, result);
                } catch (ConnectorException e) {
                    unixLogoff();
                    log.warn(() -> errorMsg + " " + e.getMessage());
                    result.add(errorMsg + " " + e.getMessage());
                } catch (Exception e) {
                    unixLogoff();
                    log.warn(() -> errorMsg + " " + e.getMessage());
                    result.add(errorMsg + " " + e.getMessage());
                }

                if (result.isFailed()) {
                    log.warn(() -> errorMsg);
                    result.add(errorMsg);
                }
                break;
            }
        }
        return result;
    }
    
    /**This method load the default information in respect of given connector
     * @param className the class name in which default information to load.   */
    protected void loadDefaultInfo(String className) {
        // Both tables are chosen by the connector class name. Names other than the Solaris and
        // Linux classes give empty tables.
        m_defaultCommandInfo.put("commandNames", loadDefaultCommandName(className));
        m_defaultCommandInfo.put("commandInfo", loadDefaultCommandInfo(className));

    }
    
    /**
     * Maps operation keys to command text for the two supported classes. CommandBuilder receives
     * this map under "commandNames".
     */
    private Map<String, String> loadDefaultCommandName(String className) {
        Map<String, String> commandNameMap = new HashMap<String, String>();
        // Maps each operation key to its default command
        if (className
                .equalsIgnoreCase("eldevan.connector.unix.SolarisConnector")) {
            commandNameMap.put("testconnection", "echo TestConnection");
            // The grep filters drop lines starting with '+' or '-', so only the remaining entries
            // reach the dump.
            commandNameMap.put("aggregation.account", "cat /etc/passwd | grep -v '^+' | grep -v '^-'");
            commandNameMap.put("aggregation.group", "cat /etc/group | grep -v '^+' | grep -v '^-'");
            commandNameMap.put("aggregation.passwd", "cat /etc/shadow | grep -v '^+' | grep -v '^-'");   
            commandNameMap.put("aggregation.userattr", "cat /etc/user_attr | grep -v '^+' | grep -v '^-'");
            commandNameMap.put("change.password", "passwd");
            commandNameMap.put("create.account", "useradd");
            commandNameMap.put("create.group", "groupadd");
            commandNameMap.put("modify.account", "usermod");
            commandNameMap.put("modify.group", "groupmod");
            commandNameMap.put("delete.account", "userdel");
            commandNameMap.put("delete.group", "groupdel");
            commandNameMap.put("enable.account", "passwd -u");
            commandNameMap.put("disable.account", "passwd -l");
            commandNameMap.put("unlock.account", "passwd -u");
            commandNameMap.put("get.oldaccountval", "cat /etc/user_attr | grep -v 'type=role' | grep");
            commandNameMap.put("get.oldaccountgroups", "groups");
            commandNameMap.put("get.RemoteDate", "date '+%m/%d/%Y %H:%M:%S'");
            commandNameMap.put("get.AllowedLoginRetries", "grep -i 'RETRIES=' /etc/default/login | grep -v '#'");
            commandNameMap.put("get.loginRetrySetting", "grep -i 'Lock_After_Retries=' /etc/security/policy.conf | grep -v '#'");
            commandNameMap.put("get.userpwdrow", "cat /etc/passwd | grep");
            commandNameMap.put("get.usershadowrow", "cat /etc/shadow | grep");
            commandNameMap.put("remove.remotefile", "\\rm -f");
            commandNameMap.put("remove.account.permission", "chmod u-");
            commandNameMap.put("remove.group.permission", "chmod g-");
            commandNameMap.put("changepassword.resetmode", "passwd -f");
            commandNameMap.put("get.lastLoginTime", "finger -bfhp `dispuid`");
            commandNameMap.put(UNIX_GET_GROUP, "getent group");
            // awk '/^[^#]/' prints lines whose first character is not '#', which drops comments
            // and empty lines. dumpDBFile replaces /etc/sudoers in this text when another sudoers
            // file is being scanned.
            commandNameMap.put("sudoUserCommand", "awk '/^[^#]/' /etc/sudoers");
            
        }
        if (className
                .equalsIgnoreCase("eldevan.connector.unix.LinuxConnector")) {
            // Command names
            commandNameMap.put("testconnection", "echo 'TestConnection'");
            commandNameMap.put("aggregation.account", "cat /etc/passwd | grep -v '^+' | grep -v '^-'");
            commandNameMap.put("aggregation.group", "cat /etc/group | grep -v '^+' | grep -v '^-'");
            commandNameMap.put("aggregation.passwd", "cat /etc/shadow | grep -v '^+' | grep -v '^-'");          
            // awk prints field 1 and field 2 of every pam_tally2 line on separate lines. This
            // gives the name line and count line pairs that buildActStatusLookup reads after
            // skipping the first two lines.
            commandNameMap.put("aggregation.lockstatus", "pam_tally2 | awk '{print $1} {print $2}'");      
            commandNameMap.put("create.account", "useradd");
            commandNameMap.put("create.group", "groupadd");
            commandNameMap.put("modify.account", "usermod");
            commandNameMap.put("modify.group", "groupmod");
            commandNameMap.put("delete.account", "userdel");
            commandNameMap.put("delete.group", "groupdel");
            commandNameMap.put("change.password", "passwd");
            commandNameMap.put("changepassword.resetmode", "chage -d 0");
            commandNameMap.put("change.password.noninteractive", DEFAULT_NON_INTERACTIVE_COMMAND);
            commandNameMap.put("enable.account", "passwd -u");
            commandNameMap.put("disable.account", "passwd -l");
            // On LINUX, unlock() appends --reset to this command.
            commandNameMap.put("unlock.account", "pam_tally2 -u");
            commandNameMap.put("remove.account.permission", "chmod u-");
            commandNameMap.put("remove.group.permission", "chmod g-");
            commandNameMap.put("remove.remotefile", "\\rm -f");
            commandNameMap.put(UNIX_GET_GROUP,"getent group");
            commandNameMap.put("get.loginsyslimit", "cat /etc/pam.d/system-auth");
            // this has been used to retrieve user belongs to a group
            commandNameMap.put("get.oldaccountval", "groups");
            commandNameMap.put("get.userfailedlogin", "pam_tally2");
            commandNameMap.put("get.userpwdrow", "cat /etc/passwd | grep");
            commandNameMap.put("get.usershadowrow", "cat /etc/shadow | grep");
            commandNameMap.put("sudoUserCommand", "awk '/^[^#]/' /etc/sudoers");
            

        }
       
        return commandNameMap;
    }
    
    /**
     * Maps command text to a map holding "flags" (attribute name to command option) and "exitsts"
     * (exit status to description). The Solaris entries describe exit codes, while most Linux
     * entries leave the exit map empty.
     */
    private Map<String,Object> loadDefaultCommandInfo(String className){
        
        // Each command maps to its info: "flags" (attribute name -> option)
        // and "exitsts" (exit status -> description).
        
       
        Map<String,Object> defaultcommandInfo = new HashMap<String,Object>();
        if (className
                .equalsIgnoreCase("eldevan.connector.unix.SolarisConnector")) {
             
            Map<String,String> flagsMap = new HashMap<String, String>();
            Map<String,String> exitStsMap = new HashMap<String, String>();
            Map<String,Object> commandInfoTypes = new HashMap<String, Object>();   
            
            //**************************************************************************************************
            //getent passwd
             
             
             exitStsMap.put("1","Command syntax was incorrect,  an  invalid  option  was used, or an internal error occurred." );
             exitStsMap.put("2","At least one of the specified entry names was not found in the database." );
                     
             exitStsMap.put("3","There is no support for enumeration on this database." );
             
             commandInfoTypes.put("flags", flagsMap);
             commandInfoTypes.put("exitsts", exitStsMap);                      
             
             defaultcommandInfo.put("getent passwd", commandInfoTypes);
            
             //**************************************************************************************************
             //getent group
             
             
             Map<String,String> flagsMap1 = new HashMap<String, String>();
             Map<String,String> exitStsMap1 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes1 = new HashMap<String, Object>();   
                      
             exitStsMap1.put("1","Command syntax was incorrect,  an  invalid  option  was used, or an internal error occurred." );
             exitStsMap1.put("2","At least one of the specified entry names was not found in the database." );
             exitStsMap1.put("3","There is no support for enumeration on this database." );
             
             commandInfoTypes1.put("flags", flagsMap1);
             commandInfoTypes1.put("exitsts", exitStsMap1);
             
             defaultcommandInfo.put("getent group", commandInfoTypes1);
             
            //**************************************************************************************************
              
             Map<String,String> flagsMap2 = new HashMap<String, String>();
             Map<String,String> exitStsMap2 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes2 = new HashMap<String, Object>();
             
             
             // Solaris useradd options per account attribute; for example, uid maps to -u and
             // groups maps to -G.
             flagsMap2.put("uid", "-u");
             flagsMap2.put("home", "-d");
             flagsMap2.put("primgrp", "-g");
             flagsMap2.put("groups", "-G");
             flagsMap2.put("shell", "-s");
             flagsMap2.put("comment", "-c");
             flagsMap2.put("auths", "-A");
             flagsMap2.put("create_home_dir", "-m");
             flagsMap2.put("profiles", "-P");
             flagsMap2.put("project", "-p");
             flagsMap2.put("expire", "-e");
             flagsMap2.put("inactive", "-f");
             flagsMap2.put("roles", "-R");
             flagsMap2.put("lock_after_retries", "-K");
             flagsMap2.put("dupuid", "-o");
            
             
             exitStsMap2.put("1",  "No permission for attempted operation");
             exitStsMap2.put("2",  "The command syntax was invalid. A usage " +
                     "message for the usermod command is displayed.");
             exitStsMap2.put("3",  "An invalid argument was provided to an option.");
             exitStsMap2.put("4",  "The gid or uid given with the -u option is already in use.");
             exitStsMap2.put("5",  "The password and shadow files are not consistent with each other. " +
                     "pwconv(1M) might be of use to correct possible errors. See passwd(4) and shadow(4).");
             exitStsMap2.put("6",  "The login to be modified does not exist, the gid or the uid does not exist.");
             exitStsMap2.put("7",  "The group, passwd, or shadow file is missing.");
             exitStsMap2.put("9",  "A group or user name is already in use");
             exitStsMap2.put("10", "Cannot update the passwd, shadow, or user_attr file."); 
             exitStsMap2.put("11", "Insufficient space to move the home directory (-m option).");
             exitStsMap2.put("12", "Unable to create, remove, or move the new home directory.");
             exitStsMap2.put("13", "Requested login is already in use.");
             exitStsMap2.put("14", "Unexpected failure.");
             exitStsMap2.put("16", "Unable to update the group database.");
             exitStsMap2.put("17", "Unable to update the project database.");
             exitStsMap2.put("18", "Insufficient authorization.");
             exitStsMap2.put("19", "Does not have role.");
             exitStsMap2.put("20", "Does not have profile.");
             exitStsMap2.put("21", "Does not have privilege.");
             exitStsMap2.put("22", "Does not have label.");
             exitStsMap2.put("23", "Does not have group.");
             exitStsMap2.put("24", "System not running Trusted Extensions.");
             exitStsMap2.put("25", "Does not have project.");
             exitStsMap2.put("26", "Unable to update auto_home.");
             
             commandInfoTypes2.put("flags", flagsMap2);
             commandInfoTypes2.put("exitsts", exitStsMap2);
             
             defaultcommandInfo.put("useradd", commandInfoTypes2);
              
             
            //**************************************************************************************************
              
             Map<String,String> flagsMap3 = new HashMap<String, String>();
             Map<String,String> exitStsMap3 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes3 = new HashMap<String, Object>();
             
             
             flagsMap3.put("uid", "-u");
             flagsMap3.put("primgrp", "-g");
             flagsMap3.put("groups", "-G");
             flagsMap3.put("home", "-d");
             flagsMap3.put("shell", "-s");
             flagsMap3.put("comment", "-c");
             flagsMap3.put("inactive", "-f");
             flagsMap3.put("expire", "-e");
             flagsMap3.put("auths", "-A");
             flagsMap3.put("profiles", "-P");
             flagsMap3.put("roles", "-R");
             flagsMap3.put("lock_after_retries", "-K");
             flagsMap3.put("create_home_dir", "-m");
             flagsMap3.put("dupuid", "-o");
            
                             
             exitStsMap3.put("2",  "The command syntax was invalid. A usage message for the usermod command is displayed.");
             exitStsMap3.put("3",  "An invalid argument was provided to an option.");
             exitStsMap3.put("4",  "The uid given with the -u option is already in use.");
             exitStsMap3.put("5",  "The password files contain an error. pwconv(1M) can be used to correct possible errors. See passwd(4)");
             exitStsMap3.put("6",  "The login to be modified does not exist, the group does not exist, or the login shell does not exist.");
             exitStsMap3.put("8",  "The login to be modified is in use.");
             exitStsMap3.put("9",  "The new_logname is already in use.");
             exitStsMap3.put("10", "Cannot update the /etc/group or /etc/user_attr file. Other update requests will be implemented.");
             exitStsMap3.put("11", "Insufficient space to move the home directory (-m option). Other update requests will be implemented.");
             exitStsMap3.put("12", "Unable to complete the move of the home directory to the new home directory.");
             
             commandInfoTypes3.put("flags", flagsMap3);
             commandInfoTypes3.put("exitsts", exitStsMap3);
             
             defaultcommandInfo.put("usermod", commandInfoTypes3);
            
             
             
            //**************************************************************************************************
              
             Map<String,String> flagsMap4 = new HashMap<String, String>();
             Map<String,String> exitStsMap4 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes4 = new HashMap<String, Object>();
             
             
             // removeHome maps to -r, the option that deleteAccount can pass through its options
             // map.
             flagsMap4.put("removeHome", "-r");
             
             exitStsMap4.put("2",  "Invalid command syntax. A usage message for the userdel command is displayed.");
             exitStsMap4.put("6",  "The account to be removed does not exist.");
             exitStsMap4.put("8",  "The account to be removed is in use.");
             exitStsMap4.put("10", "Cannot update the /etc/group or /etc/user_attr file but the login is removed from the /etc/passwd file.");
             exitStsMap4.put("12", "Cannot remove or otherwise modify the home directory.");
             
             commandInfoTypes4.put("flags", flagsMap4);
             commandInfoTypes4.put("exitsts", exitStsMap4);
             
             defaultcommandInfo.put("userdel", commandInfoTypes4);
             
             
            //**************************************************************************************************
              
             Map<String,String> flagsMap5 = new HashMap<String, String>();
             Map<String,String> exitStsMap5 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes5 = new HashMap<String, Object>();
             
             
             flagsMap5.put("groupid", "-g");
             flagsMap5.put("dupgid", "-o");
           
            
             
             exitStsMap5.put("2",  "Invalid command syntax. A usage message for the groupadd command is displayed.");
             exitStsMap5.put("3",  "An invalid argument was provided to an option.");
             exitStsMap5.put("4",  "The gid is not unique (when -o option is not used).");
             exitStsMap5.put("9",  "The group is not unique.");
             exitStsMap5.put("10", "The /etc/group file cannot be updated.");
             
             commandInfoTypes5.put("flags", flagsMap5);
             commandInfoTypes5.put("exitsts", exitStsMap5);
             
             defaultcommandInfo.put("groupadd", commandInfoTypes5);
            
            
            //**************************************************************************************************
              
             Map<String,String> flagsMap6 = new HashMap<String, String>();
             Map<String,String> exitStsMap6 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes6 = new HashMap<String, Object>();
             
             
             flagsMap6.put("newgroupname", "-n");
             flagsMap6.put("groupid", "-g");
             flagsMap6.put("dupgid", "-o");     
            
             
             exitStsMap6.put("2",  "Invalid command syntax. A usage message for the groupmod command is displayed.");
             exitStsMap6.put("3",  "An invalid argument was provided to an option.");
             exitStsMap6.put("4",  "The gid is not unique (when -o option is not used).");
             exitStsMap6.put("6",  "group does not exist.");
             exitStsMap6.put("9",  "name already exists as a group name.");
             exitStsMap6.put("10", "Cannot update the /etc/group file.");
             
             commandInfoTypes6.put("flags", flagsMap6);
             commandInfoTypes6.put("exitsts", exitStsMap6);
             
             defaultcommandInfo.put("groupmod", commandInfoTypes6);
            
            
            //**************************************************************************************************
              
             Map<String,String> flagsMap7 = new HashMap<String, String>();
             Map<String,String> exitStsMap7 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes7 = new HashMap<String, Object>();
             
                 
             exitStsMap7.put("2",  "Invalid command syntax. A usage message for the groupdel command is displayed.");
             exitStsMap7.put("6",  "group does not exist.");
             exitStsMap7.put("10", "Cannot update the /etc/group file.");
             
             commandInfoTypes7.put("flags", flagsMap7);
             commandInfoTypes7.put("exitsts", exitStsMap7);
             
             defaultcommandInfo.put("groupdel", commandInfoTypes7);
            
   
             //**************************************************************************************************
              
             Map<String,String> flagsMap8 = new HashMap<String, String>();
             Map<String,String> exitStsMap8 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes8 = new HashMap<String, Object>();
             
             
             // Solaris passwd aging options. setAddnlAttr builds change.password from the items,
             // so these decide which aging attributes become options.
             flagsMap8.put("forcepwdchange", "-f");
             flagsMap8.put("pwdminage", "-n");
             flagsMap8.put("pwdmaxage", "-x");
             flagsMap8.put("pwdwarn", "-w");    
            
             
             exitStsMap8.put("1",  "Permission denied.");
             exitStsMap8.put("2",  "Invalid combination of options.");
             exitStsMap8.put("3",  "Unexpected failure. Password file unchanged.");
             exitStsMap8.put("4",  "Unexpected failure. Password file(s) missing.");
             exitStsMap8.put("5",  "Password file(s) busy. Try again later.");
             exitStsMap8.put("6",  "Invalid argument to option.");
             exitStsMap8.put("7",  "Aging option is disabled.");
             exitStsMap8.put("8",  "No memory.");
             exitStsMap8.put("9",  "System error.");
             exitStsMap8.put("10", "Account expired.");
             exitStsMap8.put("11", "Password information unchanged.");     
    
             commandInfoTypes8.put("flags", flagsMap8);
             commandInfoTypes8.put("exitsts", exitStsMap8);
             
             defaultcommandInfo.put("passwd", commandInfoTypes8);
            
             
            //**************************************************************************************************
              
             Map<String,String> flagsMap9 = new HashMap<String, String>();
             Map<String,String> exitStsMap9 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes9 = new HashMap<String,Object>();
               
             exitStsMap9.put("Success", "TestConnection");
            
              
             commandInfoTypes9.put("flags", flagsMap9);
             commandInfoTypes9.put("exitsts", exitStsMap9);
             
             // The key is the exact testconnection command text. The Solaris command has no quotes
             // and the Linux one has quotes, so each table keys its own form.
             defaultcommandInfo.put("echo TestConnection", commandInfoTypes9);
             
             
           //**************************************************************************************************************
              
             Map<String,String> flagsMap10 = new HashMap<String, String>();
             Map<String,String> exitStsMap10 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes10 = new HashMap<String,Object>();
             
             // Permission names map to the mode letters used with chmod u-; for example, write
             // maps to w.
             flagsMap10.put("read", "r");
             flagsMap10.put("write", "w");
             flagsMap10.put("execute", "x");
             
             commandInfoTypes10.put("flags", flagsMap10);
             commandInfoTypes10.put("exitsts", exitStsMap10);
             
             defaultcommandInfo.put("chmod u-", commandInfoTypes10);
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap11 = new HashMap<String, String>();
             Map<String,String> exitStsMap11 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes11 = new HashMap<String,Object>();
             
             flagsMap11.put("read", "r");
             flagsMap11.put("write", "w");
             flagsMap11.put("execute", "x");
             
             commandInfoTypes11.put("flags", flagsMap11);
             commandInfoTypes11.put("exitsts", exitStsMap11);
             
             defaultcommandInfo.put("chmod g-", commandInfoTypes11);
            
             
        }
        
        if (className
                .equalsIgnoreCase("eldevan.connector.unix.LinuxConnector")) {
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap = new HashMap<String, String>();
             Map<String,String> exitStsMap = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes = new HashMap<String,Object>();
             
             flagsMap.put("comment", "-c");
             flagsMap.put("crthomedir", "-m");
             flagsMap.put("dupuid", "-o");
             flagsMap.put("expiration", "-e");
             flagsMap.put("groups", "-G");
             flagsMap.put("home", "-d");
             flagsMap.put("lastlog", "-l");
             flagsMap.put("primgrp", "-g");
             flagsMap.put("shell", "-s");
             flagsMap.put("uid", "-u");
            
             
             commandInfoTypes.put("flags", flagsMap);
             commandInfoTypes.put("exitsts", exitStsMap);
             
             defaultcommandInfo.put("useradd", commandInfoTypes);
            
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap1 = new HashMap<String, String>();
             Map<String,String> exitStsMap1 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes1 = new HashMap<String,Object>();
             
                                                       
             flagsMap1.put("comment", "-c");
             flagsMap1.put("crthomedir", "-m");
             flagsMap1.put("dupuid", "-o");
             flagsMap1.put("expiration", "-e");
             flagsMap1.put("groups", "-G");
             flagsMap1.put("home", "-d");
             flagsMap1.put("lastlog", "-l");
             flagsMap1.put("primgrp", "-g");
             flagsMap1.put("shell", "-s");
             flagsMap1.put("uid", "-u");
             flagsMap1.put("unlock", "-U");
            
            
             commandInfoTypes1.put("flags", flagsMap1);
             commandInfoTypes1.put("exitsts", exitStsMap1);
             
             defaultcommandInfo.put("usermod", commandInfoTypes1);
            
             
             //**************************************************************************************************************
              
             Map<String,String> flagsMap2 = new HashMap<String, String>();
             Map<String,String> exitStsMap2 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes2 = new HashMap<String,Object>();
             
             flagsMap2.put("removeHome", "-r");
            
             
             commandInfoTypes2.put("flags", flagsMap2);
             commandInfoTypes2.put("exitsts", exitStsMap2);
             
             defaultcommandInfo.put("userdel", commandInfoTypes2);
             
                    
             //**************************************************************************************************************
              
             Map<String,String> flagsMap3 = new HashMap<String, String>();
             Map<String,String> exitStsMap3 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes3 = new HashMap<String,Object>();
             
             flagsMap3.put("groupid", "-g");
             flagsMap3.put("dupgid", "-o");
             
             commandInfoTypes3.put("flags", flagsMap3);
             commandInfoTypes3.put("exitsts", exitStsMap3);
             
             defaultcommandInfo.put("groupadd", commandInfoTypes3);
             
                   
             //**************************************************************************************************************
              
             Map<String,String> flagsMap4 = new HashMap<String, String>();
             Map<String,String> exitStsMap4 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes4 = new HashMap<String,Object>();
             
                                        
             flagsMap4.put("newgroupname", "-n");
             flagsMap4.put("groupid", "-g");
             flagsMap4.put("dupgid", "-o");
            
            
             commandInfoTypes4.put("flags", flagsMap4);
             commandInfoTypes4.put("exitsts", exitStsMap4);
             
             defaultcommandInfo.put("groupmod", commandInfoTypes4);
            
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap5 = new HashMap<String, String>();
             Map<String,String> exitStsMap5 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes5 = new HashMap<String,Object>();
             
             
              
             commandInfoTypes5.put("flags", flagsMap5);
             commandInfoTypes5.put("exitsts", exitStsMap5);
             
             defaultcommandInfo.put("groupdel", commandInfoTypes5);
            
             
             //**************************************************************************************************************
              
             Map<String,String> flagsMap6 = new HashMap<String, String>();
             Map<String,String> exitStsMap6 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes6 = new HashMap<String,Object>();
             
             
             // Linux passwd aging options used when setAddnlAttr builds change.password.
             flagsMap6.put("forcepwdchg", "-e");
             flagsMap6.put("inactive", "-i");
             flagsMap6.put("pwdmax", "-x");
             flagsMap6.put("pwdmin", "-n");
             flagsMap6.put("pwdwarn", "-w");
             flagsMap6.put("unlock", "-u");
            
             commandInfoTypes6.put("flags", flagsMap6);
             commandInfoTypes6.put("exitsts", exitStsMap6);
             
             defaultcommandInfo.put("passwd", commandInfoTypes6);
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap7 = new HashMap<String, String>();
             Map<String,String> exitStsMap7 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes7 = new HashMap<String,Object>();
             
             flagsMap7.put("read", "r");
             flagsMap7.put("write", "w");
             flagsMap7.put("execute", "x");
             
             commandInfoTypes7.put("flags", flagsMap7);
             commandInfoTypes7.put("exitsts", exitStsMap7);
             
             defaultcommandInfo.put("chmod u-", commandInfoTypes7);
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap8 = new HashMap<String, String>();
             Map<String,String> exitStsMap8 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes8 = new HashMap<String,Object>();
             
             flagsMap8.put("read", "r");
             flagsMap8.put("write", "w");
             flagsMap8.put("execute", "x");
             
             commandInfoTypes8.put("flags", flagsMap8);
             commandInfoTypes8.put("exitsts", exitStsMap8);
             
             defaultcommandInfo.put("chmod g-", commandInfoTypes8);
            
             //**************************************************************************************************************
              
             Map<String,String> flagsMap9 = new HashMap<String, String>();
             Map<String,String> exitStsMap9 = new HashMap<String, String>();
             Map<String,Object> commandInfoTypes9 = new HashMap<String,Object>();
             
                 
             exitStsMap9.put("Success", "TestConnection");
             
             commandInfoTypes9.put("flags", flagsMap9);
             commandInfoTypes9.put("exitsts", exitStsMap9);
             
             defaultcommandInfo.put("echo 'TestConnection'", commandInfoTypes9);
             
             
            //**************************************************************************************************************
            
        }
        
        return defaultcommandInfo;
    }
    
  
    
    /**
     * Parses one user_attr line of five colon-separated fields into a map from user name to key
     * and value list. For example, "u1::::roles=r1,r2;profiles=All" gives {u1: {roles: [r1, r2],
     * profiles: [All]}}. Lines with any other field count give an empty map, and since split drops
     * trailing empty fields, "u1::::" also counts as short.
     */
    HashMap<String,Map<String,Object>> getExtendedAttributeList(String data) 
    {
        String []tokens=null;
        HashMap<String,Map<String,Object>> attrMap=new HashMap<String,Map<String,Object>>();
        tokens = data.split(":");
        if (tokens.length==5)
        {
            Map<String,Object> attrList=new HashMap<String,Object>();
            String userName=tokens[0];
            String attrSet=tokens[4];
            
            log.debug(()->"All Attributes information in ';' separated form - "+ attrSet);
            String []attrTokens=attrSet.split(";");
            for (int i=0;i<attrTokens.length;i++)
            {
                String buffer=attrTokens[i];
                log.debug(()-> "Attribute information - "+ buffer);
                int equalToIndex = buffer.indexOf("=");
                String attrName=buffer.substring(0, equalToIndex);
                
                log.debug(()-> "Attribute name extracted -  "+attrName);
                String commaSepBuffer=buffer.substring(equalToIndex+1);
                String []commaTokens=commaSepBuffer.split(",");
                ArrayList<String> attrValues= new ArrayList<String>();
                for(int j=0;j<commaTokens.length;j++)
                {
                    attrValues.add(commaTokens[j]);
                }
                log.debug(()-> "Attribute name extracted -  "+attrValues.toString());
                attrList.put(attrName, attrValues);
            }
            attrMap.put(userName, attrList);
        }
        return attrMap;
    }

    /**
     * Hook called at the end of account init; it is empty here.
     */
    public void getSystemInformation() {
    }

    /**
     * Get Last Login Date/Time
     *
     * @param attMap
     * @param userName
     */
    public void getLastLoginTimeInformation(Map<String, Object> attMap,
            String userName) {
         // Copies the user's last-login text into lastLogin when the lookup map holds it. A
         // missing map or user leaves the attribute unset.
         String lastLogin = null;
        if (acctLastLoginMap != null) {
            lastLogin = acctLastLoginMap.get(userName);
            if (lastLogin != null) {
                final String finalLastLogin = lastLogin;
                log.debug(() -> "Username: " + userName + "Last Login :" + finalLastLogin);
                attMap.put(ATTR_LASTLOGIN, lastLogin);
            }
        }
       

    }

    /**
     * Empty hook; init calls it when the account schema contains lastLogin.
     */
    protected void buildLastLoginLookup() 
    {	   
              
    }

    /**
     * Default status, with both locked and disabled false. getAccount puts these values under
     * "*locked*" and "*disabled*".
     */
    public AccountStatus getAccountStatus(Map<String, String> shadowAttributes, Map<String, Object> userAttributes,
            String UserName) {
        AccountStatus accountStatus = new AccountStatus();
        return accountStatus;
    }   
            
    /**
     * Deletes a remote file with remove.remotefile, rm -f by default. A failure is only logged, so
     * aggregation goes on and the remote file stays in place.
     */
    public void removeFile(String targetFile) 
    {
        CommandBuilder cmdObj = new CommandBuilder("remove.remotefile", this.config,this.m_defaultCommandInfo);
        Command cmd = cmdObj.buildCommand(targetFile);
      
       
        m_objSshComm.setCommand(cmd.getCommandString());
        String output = m_objSshComm.sshCommandExecute();
        String strStatus = m_objSshComm.getShellExecutionStatus();

        if (strStatus.equals(EXITSUCCESS) && output != null) {
            log.debug(()-> "Removing file. "+ targetFile +" complete.");
        } else {
            log.warn(() -> "Failed to remove the file " + targetFile + " with the status " + strStatus + ".The output of the command "
                    + cmd.getCommandString() + " is " + output);
        }
    }
	
    /**
     * One aggregated object: its identity, taken from the first field of the row, and its
     * attribute map.
     */
    class AggrObject {

        String identityAttr;
        Map<String,Object> attMap;
    }

    /**
     * State of one aggregation run. init downloads the dumps and builds the lookups, and then
     * getAccount or getGroup streams one row per call from the open reader.
     */
    class Aggregation {

    	private boolean bInitStatus = false;
        /**
         * Maps a user name to its shadow field names and values.
         */
        private Map<String, Map<String, String>> shadowMap =new HashMap<String, Map<String,String>>();
        /**
         * Maps a GID to a group name. The first name seen for a GID is kept.
         */
        private Map<String, String> groupsInfo =new HashMap<String, String>();
        private HashMap<String,Map<String,Object>> userattrMap =null;
        /**
         * Maps a user name to the names of the groups that list it as a member.
         */
        private HashMap<String, HashSet<String>> secConnectionLookup = new HashMap<String, HashSet<String>>();
        Schema acctSchema;
        Schema grpSchema;
        BufferedReader brPwdFile = null;
        BufferedReader brGrpFile = null;
        
        /**
     * @return the bInitStatus
     */
    boolean isInitDone() {
        return bInitStatus;
    }

	/**
         * perform operations necessary to get or put something into the initialized state.
	 * @param entityType name of entity.
	 */
        private void init(String entityType)
        {
        	// The flag is set before any step, so init runs once per Aggregation even if a step
        	// throws. A new run needs iterate to create a new Aggregation.
        	bInitStatus = true;
        	// sequence of steps to initialize
        	m_objSshComm.init(config);
			unixLogin();

			// The group dump is made for both object types, because account rows need it to turn
			// the primary GID into a name and to collect secondary groups.
			if (config.getAttribute(ATTR_GROUP_DB_FORMAT) == null) {
				m_groupDBFormat = DEF_GROUP_DB_FORMAT;
			} else if (config.getAttribute(ATTR_GROUP_DB_FORMAT) instanceof List) {
				m_groupDBFormat = (List<String>) config.getAttribute(ATTR_GROUP_DB_FORMAT);
			} else {
				throw new InvalidConfigurationException("The 'group' file format is not defined. ",
						"Specify the list of attributes under the parameter " + ATTR_GROUP_DB_FORMAT + ". ",
						null);
			}

			if (dumpDBFile("group")) {
				
	            log.debug(()-> "Command 'getent' successful for Group. Output dumped into file: "+ UNIX_GROUP_DUMP_FILE);
                // Each dump is downloaded and then removed from the remote host right away.
                grpFileLocalPath = m_objSshComm.getFile(UNIX_GROUP_DUMP_FILE);
                removeFile(UNIX_GROUP_DUMP_FILE);
                
				// An empty group dump means the command produced no records, which is treated as a
				// configuration error.
				if (grpFileLocalPath.length() == 0) {
					throw new InvalidConfigurationException("No record found. The file ' " + UNIX_GROUP_DUMP_FILE + " ' is empty.",
									"Correct the application configuration paramater: 'aggregation.group'.", null);
				}
				
			}
			
			if ("account".equals(entityType)) {
				// User
				if (config.getAttribute(ATTR_PWD_DB_FORMAT) == null) {
					m_pwdDBFormat = DEF_PWD_DB_FORMAT;
				} else if (config.getAttribute(ATTR_PWD_DB_FORMAT) instanceof List) {
					m_pwdDBFormat = (List<String>) config.getAttribute(ATTR_PWD_DB_FORMAT);
				} else {
					throw new InvalidConfigurationException("The 'passwd' file format is not defined. ",
							"Specify the list of attributes under the parameter " + ATTR_PWD_DB_FORMAT + ". ",
							null);
				}

				if (config.getAttribute(ATTR_SHADOW_DB_FORMAT) == null) {
					m_shadowDBFormat = DEF_SHADOW_DB_FORMAT;
				} else if (config.getAttribute(ATTR_SHADOW_DB_FORMAT) instanceof List) {
					List<String> shadowAttList = (List<String>) config.getAttribute(ATTR_SHADOW_DB_FORMAT);
					// The shadow layout is turned into an array for positional lookup in
					// buildShadowLookup.
					m_shadowDBFormat = shadowAttList.toArray(new String[shadowAttList.size()]);
				} else {
					throw new InvalidConfigurationException("The 'shadow' file format is not defined. ",
							"Specify the list of attributes under the parameter " + ATTR_SHADOW_DB_FORMAT + ". ",
							null);
				}
				if (config.getAttribute(ATTR_USER_DB_FORMAT) == null) {
					m_user_attrDBFormat = DEF_USER_ATTR_DB_FORMAT;
				} else if (config.getAttribute(ATTR_USER_DB_FORMAT) instanceof List) {
					m_user_attrDBFormat = (List<String>) config.getAttribute(ATTR_USER_DB_FORMAT);
				} else {
					throw new InvalidConfigurationException("The 'user_attr' file format is not defined. ",
							"Specify the list of attributes under the parameter " + ATTR_USER_DB_FORMAT + ". ",
							null);
				}
				if (dumpDBFile("account")) {
					log.debug(()->"Command 'getent' successful for User. Output dumped into file:"+ UNIX_ACCOUNT_DUMP_FILE);
					
					usrFileLocalPath = m_objSshComm.getFile(UNIX_ACCOUNT_DUMP_FILE);
					removeFile(UNIX_ACCOUNT_DUMP_FILE);
					 
					// An empty passwd dump is likewise a configuration error naming
					// aggregation.account.
					if (usrFileLocalPath.length() == 0) {
						throw new InvalidConfigurationException("No record found. The file ' " + UNIX_ACCOUNT_DUMP_FILE + " ' is empty.", "Correct the application configuration paramater: 'aggregation.account'.",
								null);
					}
				}
				if (dumpDBFile(UNIX_SHADOW_ENT)) {
					log.debug(()->"Shadow contents dumped into file: "+ UNIX_SHADOW_DUMP_FILE);
					
					shadowFileLocalPath = m_objSshComm.getFile(UNIX_SHADOW_DUMP_FILE);
                    
					removeFile(UNIX_SHADOW_DUMP_FILE);
				}
				
				// user_attr is dumped only when its path is defined.
				if (USER_ATTR_FILE_DEF_UNIX_PATH != null && dumpDBFile(UNIX_USERATTR_ENT)) {
					log.debug(()-> "user_attr contents dumped into file:" + UNIX_USERATTR_DUMP_FILE);
					user_attrFileLocalPath = m_objSshComm.getFile(UNIX_USERATTR_DUMP_FILE);
					removeFile(UNIX_USERATTR_DUMP_FILE);
				}
				
				log.debug(() -> "User, Group and Shadow files downloaded successfully");
				acctSchema = config.getSchema("account");
				
				try {
					// This reader stays open for getPwdDBRow, which closes it at the end of the
					// file. deleteTempFiles closes it if the run stops early.
					brPwdFile = new BufferedReader(new FileReader(usrFileLocalPath));
				} catch (FileNotFoundException e) {
					throw new ConnectorException("File " + usrFileLocalPath.getAbsolutePath() + " not found. " + e.getMessage(),null, e);
				}

				/*
				 * Only Linux builds the lock status lookup here. Other platforms determine
				 * the status in their own getAccountStatus implementation.
				 */
				if (RUN_FOR_CONNECTOR.equalsIgnoreCase("LINUX")) {
					buildActStatusLookup();
				}
              
            	// Sets the connector's schema field to the account schema. A schema containing
            	// lastLogin triggers buildLastLoginLookup.
            	schema=config.getSchema("account");

				if(null!=schema){
					List<String> schemaList=schema.getAttributeNames();
					if(null!=schemaList && schemaList.contains(ATTR_LASTLOGIN))
						buildLastLoginLookup();
				}
				// The lookups are built before any row is read, because getAccount needs shadow,
				// group and user_attr data for every row.
				buildShadowLookup(shadowFileLocalPath.getAbsolutePath());

				buildConnectionLookup(grpFileLocalPath.getAbsolutePath());
				if (user_attrFileLocalPath!=null) {
					userattrMap = new HashMap<String, Map<String,Object>>();
					buildUserAttrLookup(user_attrFileLocalPath.getAbsolutePath(), userattrMap);
				}

				// call Specialised function for specific connector type
				getSystemInformation();
			} else if ("group".equals(entityType)) {
				// Group
				grpSchema = config.getSchema("group");
				try {
					brGrpFile = new BufferedReader(new FileReader(grpFileLocalPath));
				} catch (FileNotFoundException e) {
					throw new ConnectorException("File "+ grpFileLocalPath.getAbsolutePath() + " not found. "+ e.getMessage(), null, e);
				}
			}

            //If attribute sudoCommands in Account or Group schema present then initialize sudo command cache
            Schema accSchema = config.getSchema("account");
            Schema grpSchema = config.getSchema("group");
            // The sudoers cache is built once per run when either schema asks for sudoCommands,
            // whichever object type is being aggregated.
            if ((accSchema != null && accSchema.getAttributeNames().contains(ATTR_SUDOCOMMANDS))
                    || (grpSchema != null && grpSchema.getAttributeNames().contains(ATTR_SUDOCOMMANDS))) {
                initSudoCommandCache();
            }

        }
        
        
        /*
		 * Method dumps the database file content of the given type into a temporary file.
		 * 
		 * @param type
		 *            - type of data file. example shadow, account and group file
		 * @return true if data dump successfully
		 */
		 private boolean dumpDBFile(String type) {
			// Builds the command for the requested database and redirects its output into the
			// UUID-named remote file, for example "cat /etc/group | ... > spt_tmp_groups<id>". A
			// non-zero status throws, so whenever the method returns, the value is true.
			String result = "";
			CommandBuilder cmdBuilder = null;
			Command command = null;
				if ("account".equals(type)) {
					cmdBuilder = new CommandBuilder("aggregation.account", config,m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					m_objSshComm.setCommand(command.getCommandString()
									+ " > "
							+ UNIX_ACCOUNT_DUMP_FILE);
				} else if ("group".equals(type)) {
					cmdBuilder = new CommandBuilder("aggregation.group", config,m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					m_objSshComm.setCommand(command.getCommandString()
									+ " > "
							+ UNIX_GROUP_DUMP_FILE);
				} else if (UNIX_SHADOW_ENT.equals(type)) {
					cmdBuilder = new CommandBuilder("aggregation.passwd", config,m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					m_objSshComm.setCommand(command.getCommandString()
							+ " > " + UNIX_SHADOW_DUMP_FILE);
				} else if (UNIX_USERATTR_ENT.equals(type)) {
					cmdBuilder = new CommandBuilder("aggregation.userattr", config,m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					m_objSshComm.setCommand(command.getCommandString()
							+ " > " + UNIX_USERATTR_DUMP_FILE);
				} else if (UNIX_LOCKSTATUS_ENT.equals(type)) {
					cmdBuilder = new CommandBuilder("aggregation.lockstatus", config,m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					 // The command text decides which lock-status parser runs: a faillock command
					 // sets the flag that buildActStatusLookup reads.
					 if(command.getCommandString().contains(FAILLOCK)){
						  isFaillockCommand = true ;
						}
					m_objSshComm.setCommand(command.getCommandString()+ " > "+ UNIX_LOCKSTATUS_DUMP_FILE);
				} else if (SUDOERS_FILE.equals(type)){
					cmdBuilder = new CommandBuilder("sudoUserCommand", config, m_defaultCommandInfo);
					command = cmdBuilder.buildCommand();
					if(Util.isNotNullOrEmpty(sudoFileToScan)){
						String commandStr="";
						commandStr = command.getCommandString().replace(SYSTEM_SUDOERS_FILE, sudoFileToScan);
						command.setCommandString(commandStr);
					}
					m_objSshComm.setCommand(command.getCommandString() + " > "+ unixSudoersDumpFile);
					
				}
				
				final Command finalCommand = command;
				log.debug(()-> "Command: " + finalCommand.getCommandString());
				result = m_objSshComm.sshCommandExecute();
				String exitStatus = m_objSshComm.getShellExecutionStatus();
				if (!exitStatus.equals(EXITSUCCESS)) {
					throw new InvalidResponseException("Command failed. Status: " + exitStatus + " , Output: " + result,
							"Make sure standalone command works with the UNIX terminal. The standalone command is - " + command.getCommandString(),
							null);
				}
			
			return (exitStatus.equals(EXITSUCCESS));
		}

               /**
         * This function reads the next record of the downloaded passwd dump file.
         * Each row is handled immediately as it is read. This is done to avoid
         * holding all of the users in memory before returning them to the framework.
         * Blank lines are skipped; the file is closed at its end.
         *
         * @return The row array with each element corresponding the a field
         */
        String[] getPwdDBRow() 
	{
            // Reads the next non-blank passwd line and splits it on ":"; for example,
            // "root:x:0:0:root:/root:/bin/bash" gives seven fields. split drops trailing empty
            // fields, so callers check indexes against the row length. At the end of the file the
            // reader is closed, the field is set to null and null is returned.
            String data = null;
            String []tokens = null;
 
            
            
            try 
            {
                // Read Account Database                        
                data = brPwdFile.readLine();
		if (data != null) 
                {                    
                    final String finalData = data;
                    log.debug(()-> "Tokenize user record: "+finalData);
                    
                    // Blank lines are skipped until a non-blank line or the end of the file is
                    // reached.
                    if (data.trim().equals("")) 
			do 
                        {
                            if (!data.trim().equals(""))
				break;
                            data = brPwdFile.readLine();
                        }
                        while (data != null);

					
                    if (data != null)
											tokens = data.split(":");
                    else {
                        brPwdFile.close();
                        brPwdFile = null;
                    }
                }
                else { 
                    brPwdFile.close();
                    brPwdFile = null;
                }
            }
            catch (IOException e) {
                throw new ConnectorException("Read failed for the file " + usrFileLocalPath.getAbsolutePath() + " . "+e.getMessage(), null, e);

            }                         

            return(tokens); 
        }
        
        /**
         * Same as getPwdDBRow for the group dump: it returns the next non-blank line split on ":",
         * or null once the file ends and the reader is closed.
         */
        String[] getGroupDBRow() 
	{
            String data = null;
            String []tokens = null;
            
            try 
            {
                // Read Group Database
                data = brGrpFile.readLine();
				if (data != null) 
                {
                    final String finalData = data;
                    log.debug(()-> "Tokenize group record: "+finalData);
                    if (data.trim().equals("")) 
                    {
                        do 
                        {
                            if (!data.trim().equals(""))
                                break;
                            data = brGrpFile.readLine();
                        } 
						while (data != null);
					}					
                    if (data != null)					
                        tokens = data.split(":");
                    else
                        brGrpFile.close();
				}
                else
                    brGrpFile.close();
            }
            catch (IOException e) 
            {
                throw new ConnectorException("Error while reading the file " + grpFileLocalPath.getAbsolutePath() + " ."+e.getMessage(), null,e);
            }                         
                   
            return(tokens); 
        }
        
        
        /**
         * This uses the '/etc/shadow' database mostly to get the password expiry value.
         */
        private void buildShadowLookup(String path) 
	{
            // Builds shadowMap: each non-blank line maps its user name in field 0 to the layout
            // name at position i paired with field i, for i from 1. For example, layout [name,
            // pwd, lastchg, min, max] and "u1:*:19000:0:99999" give {pwd: *, lastchg: 19000, min:
            // 0, max: 99999}. The layout needs at least as many names as the longest line has
            // fields.
            String data = null;
            File file = null;
            FileReader fileReader = null;
            BufferedReader brShadowFile = null;
            
			try {
				file = new File(path);
				fileReader = new FileReader(file);
				brShadowFile = new BufferedReader(fileReader);
			}
			catch (FileNotFoundException e) {
				throw new ConnectorException("File " + file.getAbsolutePath() + " not found. "+e.getMessage(),null, e);
			}
			
            try 
            {
            	while ((data = brShadowFile.readLine()) != null){            		
                    Map<String, String> attrList=new HashMap<String, String>();
                    String []tokens = null;
                    if (data.trim().equals("")) 
                    	continue;
                    final String finalData = data;
					log.debug(()-> "Tokenize shadow record: "+finalData);
                    tokens = data.split(":");
                    for (int i=1; i<tokens.length; i++)
                        attrList.put(m_shadowDBFormat[i], tokens[i]);				
                    shadowMap.put(tokens[0], attrList);
				}
			}
			catch (IOException e) {
				throw new ConnectorException("Read failed for the file " + file.getAbsolutePath() + " . "+e.getMessage(), null,e);
			} 
			finally {
                // The reader is closed in finally, whether parsing ended normally or threw.
                try {
                    if (brShadowFile != null) {
                        brShadowFile.close();
                        brShadowFile = null;
                    }
				}
				catch (IOException e) {
					final File finalFile = file;
						log.warn(()-> "Cannot close the file "+ finalFile.getAbsolutePath() + " . "+ e.getMessage());
				}
			}
            
		}

        /**
         * Parses the group dump file. Populates the 'groupsInfo' HashMap for the
         * group ID/Name look up and the secondary group membership of each user.
         */
        private void buildConnectionLookup(String path) 
	{
            // For each group line, records the GID to name mapping and adds the group name to the
            // set of every listed member. For example, "staff:x:50:u1,u2" gives 50 to staff, u1 to
            // {staff} and u2 to {staff}. Lines with fewer fields, blank lines included, add
            // nothing.
            String data = null;
            String []tokens = null;
            String []users = null;
            HashSet<String> groupSet = null;
            File file = null;
            FileReader fileReader = null;
            BufferedReader brGroupFile = null;

			try {
				file = new File(path);
				fileReader = new FileReader(file);
				brGroupFile = new BufferedReader(fileReader);
			}
			catch (FileNotFoundException e) {
				throw new ConnectorException("File " + file.getAbsolutePath() + " not found. "+e.getMessage(), null,e);
			}
			

			try 
            {
            	while ((data = brGroupFile.readLine()) != null){
            		final String finalData = data;
					log.debug(()-> "Tokenize group record: "+finalData);
					
                    tokens = data.split(":");                    
                    if (tokens.length > 2)
                    
                    {
                        // When several groups share a GID, the first group seen keeps the name.
                        if (!groupsInfo.containsKey(tokens[2])) 
                        {
                            // GID/Name mapping
                            groupsInfo.put(tokens[2], tokens[0]);
						}
					}
				
                    /*
                     Only remaining "user" value is a comma seperated list of users who have the particular group as their secondary membership.
                     This function parses  this list and hold each combination in memory. Later, the respective groups can be added during the
                     aggregation of the User objects.
                     */
				
                    if (tokens.length > 3)
                    {
                        users = tokens[3].split(",");
                        
                        for (int x = 0; x < users.length; x++) 
                        {
                            groupSet = secConnectionLookup.get(users[x]);
                            
                            if (groupSet == null) 
                            {
                                groupSet = new HashSet<String>();
                                secConnectionLookup.put(users[x], groupSet); 
                            }
                            
                            groupSet.add(tokens[0]);
                        }
                    }
				}
			}
			catch (IOException e) {
				throw new ConnectorException("Read failed for the file " + file.getAbsolutePath() + " . "+e.getMessage(), null,e);
			} 
			finally {
                try {
                    if (brGroupFile != null) {
                        brGroupFile.close();
                        brGroupFile = null;
                    }
				}
				catch (IOException e) {
					final String absPath = file.getAbsolutePath();					
						log.warn(()-> "Cannot close the file "+ absPath + " . "+ e.getMessage());
				}
			}
		}
        
        /**
         * Parses each user_attr line with getExtendedAttributeList and merges the result. A later
         * line for the same user replaces the earlier one.
         */
        private void buildUserAttrLookup(String path, Map<String, Map<String,Object>> userattrMap) 
        {
            String data = null;
            File file = null;
            FileReader fileReader = null;
            BufferedReader brUserAttrFile = null;

			try {
				file = new File(path);
				fileReader = new FileReader(file);
				brUserAttrFile = new BufferedReader(fileReader);
			}
			catch (FileNotFoundException e) {
				throw new ConnectorException("File " + file.getAbsolutePath() + " not found. "+e.getMessage(), null,e);
			}
						
            try 
            {   
            	while ((data = brUserAttrFile.readLine()) != null){
            		final String finalData = data;
					log.debug(()-> "Tokenize UserAttr record: "+finalData);
                    userattrMap.putAll(getExtendedAttributeList(data));
				}
			}
			catch (IOException e) {
				throw new ConnectorException("Error while reading the file " + file.getAbsolutePath() + " . "+e.getMessage(), null,e);
			} 
			finally {
                try {
                    if (brUserAttrFile != null) {
                        brUserAttrFile.close();
                        brUserAttrFile = null;
                    }
				}
				catch (IOException e) {
					final File finalFile = file;
						log.warn(()-> "Cannot close the file "+ finalFile.getAbsolutePath() + " . "+ e.getMessage());
				}
			}		
		}
        
        /**
         * Reads the maximum number of failed login attempts ("deny=") from the
         * system auth configuration and builds the lock status of the accounts
         * from the dumped lock status output.
         */

        private void buildActStatusLookup()
        {
            // On LINUX, reads the deny= value from the system auth configuration, then dumps the
            // lock-status report and marks each user whose failure count reaches that value.
            // Without a deny value the lookup is set to null; status "1" from the grep is only
            // logged.
            String data = "";
            boolean bMaxLimitSet = false;
           
            CommandBuilder cmdObj = new CommandBuilder("get.loginsyslimit", config, m_defaultCommandInfo);
            Command cmd = cmdObj.buildCommand();

            String strSysLimitCmd = cmd.getCommandString();
            // grep narrows the configuration file to the lines that hold deny=, the setting parsed
            // below as the failure limit.
            strSysLimitCmd = strSysLimitCmd + " | grep deny=";
            cmd.setCommandString(strSysLimitCmd);
            m_objSshComm.setCommand(cmd.getCommandString());
            log.debug(()-> "Command- Get system max login limit: " + cmd.getCommandString());
            m_objSshComm.sshCommandExecute();
            String output = m_objSshComm.getResult();
            String strStatus = m_objSshComm.getShellExecutionStatus();

            // If error case, then log the error msg and continue with status
            if (strStatus.equals(EXITSUCCESS) && output != null)
            {
                int maxLoginLimit = 9999;
                // The output is split into lines on \n or \r\n.
                final String []finalOutput = output.split("\\r?\\n");

                // Check for maximum tries allowed by system
                if (finalOutput != null)
                {
                    String []tokens = null;
                    int count = 0;
                    // Search the output lines to extract the number of failures
                    for (count = 0; count < finalOutput.length; count++)
                    {
						
                        if (finalOutput[count].trim().contains("grep deny=") || finalOutput[count].trim().startsWith("#")) {
                            continue;
						}
						
                        // Example: "auth required pam_tally2.so deny=5 unlock_time=900" yields the
                        // token "deny=5" and a limit of 5. The first line holding a deny value
                        // wins.
                        tokens = finalOutput[count].split(" ");						
                        if (tokens != null) {
                            for (int i = 0; i < tokens.length; i++) {                                    
                                if (tokens[i].startsWith("deny")) { 
                                    tokens = tokens[i].split("=");
                                    if (tokens.length > 1) {                                                                                                                       
                                        maxLoginLimit = Integer.parseInt(tokens[1]);
                                        bMaxLimitSet = true;
                                        break;
									}
								}
							}
                            if (bMaxLimitSet) {
                                break;
							}
						}					
					}
					
                    // The lock-status dump is made only when a limit was found.
                    if(bMaxLimitSet){
                        File actLockStatus=null;                                          
                     
                        // The report is downloaded and then removed from the remote host.
                        if (dumpDBFile(UNIX_LOCKSTATUS_ENT)) 
                        {  
                            log.debug(()-> "Command 'aggregation.lockstatus' successful. Output dumped into file:"+ UNIX_LOCKSTATUS_DUMP_FILE);
							actLockStatus = m_objSshComm.getFile(UNIX_LOCKSTATUS_DUMP_FILE);
							removeFile(UNIX_LOCKSTATUS_DUMP_FILE);
						}
                       
                        final File finalActLockStatus = actLockStatus;
                        
			
						
						String userName = "";
                        String failedAttempts = "";
                        boolean locked = false;
						BufferedReader brActStatusFile = null;
						FileReader fileReader = null;
						
						try {
							fileReader = new FileReader(actLockStatus);
							brActStatusFile = new BufferedReader(fileReader);
						}
						catch (FileNotFoundException e) {
							throw new ConnectorException("File " + actLockStatus.getAbsolutePath() + " not found. "+e.getMessage(), null,e);
						}
			try {
			    acctStatusMap = new HashMap<String, Boolean>();
				// faillock layout: a line ending in ":" starts a user and is followed by a header
				// line, which is skipped. Each further non-empty line counts one failure. When the
				// next user starts or the file ends, a count at or above the limit marks the
				// previous user locked; for example, limit 3 with three entries gives locked.
				// Users under the limit get no entry.
				if (isFaillockCommand) {
				    int failedCount = 0;
					while ((data = brActStatusFile.readLine()) != null) {
						data = data.trim();
						if (Util.isNotNullOrEmpty(data)) {
							if (data.endsWith(":")) {
								if (failedCount >= maxLoginLimit) {
									acctStatusMap.put(userName, true);
								}
								failedCount = 0;
								userName = data.substring(0, data.length() - 1);
								// skip the header line that follows the user name
								brActStatusFile.readLine();
							} else {
								failedCount++;
							}
						}
					}
					if (failedCount >= maxLoginLimit && Util.isNotNullOrEmpty(userName)) {
						acctStatusMap.put(userName, true);
					}
				} else {
					// Read first two output lines of pam_tally2 command
					// no need to check more record as no useful information.
					data = brActStatusFile.readLine(); // Contains count of
														// records
					if (data == null || data.length() == 0) {
						// An empty first line leaves the map empty. The finally block still closes
						// and deletes the local file.
						return;
					}
					// pam_tally2 layout after the awk split: the first two lines are read and
					// ignored, then name and count lines alternate. For example, "u1" then "4"
					// with limit 3 gives u1 locked, and "u2" then "0" gives u2 unlocked.
					data = brActStatusFile.readLine(); // Ignore the hr
					while ((data = brActStatusFile.readLine()) != null) {
						if (userName.length() == 0 && failedAttempts.length() == 0) {
							userName = data;
						} else {
							failedAttempts = data;
							final String finalUsername = userName;
							final String finalFailedAttempts = failedAttempts;

							log.debug(()-> "User:" + finalUsername + "Failures:" + finalFailedAttempts);
							if (userName.length() > 0 && failedAttempts.length() > 0) {
								int faillogins = Integer.parseInt(failedAttempts);
								locked = false;
								if (faillogins >= maxLoginLimit) {
									locked = true;
								}
								// In this layout every counted user gets an entry, locked or not.
								acctStatusMap.put(userName, new Boolean(locked));
							} else {
								log.debug(()-> "Record ignored. User:" + finalUsername + "Failures:" + finalFailedAttempts);
							}
							// Reset for next read
							userName = "";
							failedAttempts = "";
						}
					}
				}

				} 
				catch (IOException e) {
                                        throw new ConnectorException("Error while reading the file " + actLockStatus.getAbsolutePath() + " . "+e.getMessage(), null, e);
                                }
				
                                finally 
                                {
                                    try {
                                        if (brActStatusFile != null) 
                                        {
                                            brActStatusFile.close();
                                            brActStatusFile = null;
                                        }
                                        // The local lock-status copy is deleted here, since
                                        // deleteTempFiles does not track this file.
                                        if (finalActLockStatus != null && finalActLockStatus.exists()) {
                                            if (finalActLockStatus.delete()) {
                                                log.debug(()-> "Temporary file: "+ finalActLockStatus.getAbsolutePath() +" is deleted.");

											} else {
												log.warn(()-> "Failed to delete Temporary file: "+ finalActLockStatus.getAbsolutePath());
											}
                                                
										}
									}
									catch (IOException e) {
											log.warn(()-> "Cannot close the file "+ finalActLockStatus.getAbsolutePath() + " . "+ e.getMessage());
                                    }
								}
                        
					}
                    else
                        acctStatusMap=null;
				}
				}
                else if (strStatus.equals(NORECORDFOUND)){
                    // Status "1" means grep matched nothing, so no limit is configured. The run
                    // continues and acctStatusMap is left as it was.
                    log.error(()-> "Maximum allowed fail attempts not specified. Command: " + cmd.getCommandString() + " has no data or Command Failed with Output: " + output);
				}
                else
						throw new InvalidResponseException("Failed to retrieve max login limit. Status: " + strStatus + " , Output: " + output,
                            "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
			}

        /**
         * Builds one account from the next passwd row. The primary GID is replaced by its group
         * name, each schema attribute is filled from the lookups, and then lock status, disable
         * status and last login are added. Returns null at the end of the dump.
         */
        AggrObject getAccount() 
        {
            AggrObject account = null;
            Map<String,Object> userAttributes = null;
            String pwdRow[] = getPwdDBRow();
            
            if (pwdRow != null) 
            {
                account = new AggrObject();
                Map<String,Object> attMap = new HashMap<String,Object>();
                account.identityAttr = pwdRow[0];
                // For example, a row with GID 50 and a groupsInfo entry mapping 50 to staff gets
                // "staff" in field 3. An unknown GID stays numeric.
                final String primaryGroup = groupsInfo.get(pwdRow[3]);

                // If the GID is a known group, replace the GID with the group name
                if (primaryGroup != null) 
                {
                    pwdRow[3] = primaryGroup;
                }

                final AggrObject finalAccount = account;
				log.debug(()-> "Filling attributes for account: " + finalAccount.identityAttr);
                Map<String,String> shadowAttributes = shadowMap.get(account.identityAttr); 
                if (userattrMap!=null)
                {
                    userAttributes = userattrMap.get(account.identityAttr);
                }
                
                List<Schema.Attribute> schemaAttrs = acctSchema.getAttributes();
                Iterator<Schema.Attribute> schemaAttrsIter = schemaAttrs.iterator();
                Schema.Attribute attribute = null;

                int kwdIndex = -1;
                
                while (schemaAttrsIter.hasNext()) 
                {
            		 attribute = schemaAttrsIter.next();
            		 String attrValue = null;
                     
                     final Schema.Attribute finalAttribute1 = attribute;
                     log.debug(()-> "Current attribute="+ finalAttribute1.getName());

                    if (attribute.isMulti()) 
                    {
                        // groups is the user's secondary groups plus the primary group. Being a
                        // set, it holds the primary group once even when that group also lists the
                        // user.
                        if (attribute.getName().equals(ATTR_GROUPS)) 
                        {                              
                            HashSet<String> consForAcct = secConnectionLookup.get(account.identityAttr);

                            // If the user does not have any secondary then create a new entry
                            if (consForAcct == null) 
                            {
                                consForAcct = new HashSet<String>();
							}
							
                            // Add the primary group as an entry for this user. 
                            consForAcct.add(pwdRow[3]);

							if( consForAcct != null )
                                attMap.put(attribute.getName(), new ArrayList<String>(consForAcct));                                
						}
						else if (ATTR_SUDOCOMMANDS.equals(attribute.getName())) {
							populateSudoCommands(account.identityAttr, attMap);
						}
						else 
						{
                            // Other multi-valued attributes come from user_attr as value lists.
                            if( userAttributes != null ){                         
                                ArrayList<String> value = (ArrayList<String>) userAttributes.get(attribute.getName());
                                if( value != null ){
                                    attMap.put(attribute.getName(), value);
								}
																							   
                            }
                        }   								
					}
					else 
					{
                        // Single-valued attributes are looked up in shadow, then user_attr, then
                        // passwd, and the last source that has the attribute wins. For example, a
                        // name found in both shadow and the passwd layout takes the passwd field.
                        if (shadowAttributes != null) 
                        {
                            attrValue = shadowAttributes.get(attribute.getName());
                            if( attrValue != null ){
                                final String finalAttrValue = attrValue;
                                log.debug(()-> "Found in Shadow, value: "+ finalAttrValue);     
                            }
						}
								
                        if( userAttributes != null ){
                            ArrayList<String> value = (ArrayList<String>) userAttributes.get(attribute.getName());
                            if( value != null ){
                                int len = value.toString().length();
                                // A user_attr list is turned into text by stripping the brackets
                                // from its toString, so [a, b] becomes "a, b".
                                attrValue = value.toString().substring(1, len-1);								
                                final String finalAttrValue = attrValue;
                                log.debug(()-> "Found in user_attr, value:"+ finalAttrValue);    
							}
						}					
						
                        if ((kwdIndex = m_pwdDBFormat.indexOf(attribute.getName())) != -1 && kwdIndex < pwdRow.length) 
                        {                        	
                            attrValue = pwdRow[kwdIndex];
                            final String finalAttrValue = attrValue;
                            log.debug(()-> "Found in passwd, value:"+ finalAttrValue);      
                        }

                        // An empty string that was found is left out of the map, while an
                        // attribute found nowhere is put with a null value.
                        if (attrValue != null) 
                        {
                            if ( ! attrValue.isEmpty())
                                attMap.put(attribute.getName(), attrValue);
                        }
                        else
                            attMap.put(attribute.getName(), attrValue);
                    }
                }

                //call specialized connector type method
                if(account.identityAttr !=null)
                {
                    boolean lockStatus = false;
                    boolean disableStatus = false;
                    
                    // The status comes from getAccountStatus, where both flags are false by
                    // default, and is stored under "*locked*" and "*disabled*".
                    AccountStatus accountStatus = getAccountStatus(shadowAttributes, userAttributes, account.identityAttr);
                    
                    log.debug(()->"Lock status for account:"+ lockStatus);
                    log.debug(()-> "Disable status for account:" + disableStatus);
                    
                    attMap.put("*locked*", accountStatus.getLockStatus());
                    attMap.put("*disabled*",accountStatus.getDisableStatus());
                    
                    getLastLoginTimeInformation(attMap,account.identityAttr);
                }
                account.attMap = attMap;
            }

            return(account);
        }
        
        /**
         * Builds one group from the next group row by mapping schema attributes through the group
         * layout. It adds sudo commands looked up under "%" plus the group name. Returns null at
         * the end of the dump.
         */
        AggrObject getGroup() 
        {
            int kwdIndex = -1;
            AggrObject group= null;
            String grpRow[]= getGroupDBRow();
                      
            if (grpRow != null) 
            {
                group = new AggrObject();
                Map<String,Object> attMap = new HashMap<String,Object>();
                group.identityAttr = grpRow[0];
				
                final AggrObject finalGroup = group;
                log.debug(()-> "Filling attributes for group: " + finalGroup.identityAttr);
                            
                List<Schema.Attribute> schemaAttrs = grpSchema.getAttributes();
                Iterator<Schema.Attribute> schemaAttrsIter = schemaAttrs.iterator();
                
                while (schemaAttrsIter.hasNext()) 
                {
            		 Schema.Attribute attribute = schemaAttrsIter.next();
                     log.debug(()-> "Current attribute: "+ attribute.getName());
                    
            		 // Each schema attribute with a layout position inside the row gets that field
            		 // as text. For example, layout [name, password, gid, users] and
            		 // "staff:x:50:u1,u2" give users "u1,u2".
            		 if (( kwdIndex = m_groupDBFormat.indexOf(attribute.getName())) != -1 && kwdIndex < grpRow.length) 
                     { 
                         final int finalKwdIndex = kwdIndex;
                         log.debug(()-> "Attribute value: "+ grpRow[finalKwdIndex]);
                    	 attMap.put(attribute.getName(), grpRow[kwdIndex]);								
                     }

					if (ATTR_SUDOCOMMANDS.equals(attribute.getName())){
						// Groups are referenced in sudoers with the SUDOERS_GROUP_SPECIFIER prefix
						populateSudoCommands(SUDOERS_GROUP_SPECIFIER + group.identityAttr, attMap);
					}
				}          
				
                group.attMap = attMap; 
            }
      
            return(group);      
        }
    }

    /**
     * Lock and disable flags of one account, both false until a getAccountStatus implementation
     * sets them.
     */
    class AccountStatus
    {
    	boolean lockStatus = false;
    	boolean disableStatus = false; 
    	AccountStatus()
    	{   		  		
    	}
        boolean getLockStatus()
    	{
    		return lockStatus;    		
        }
        
        boolean getDisableStatus()
    	{
    		return disableStatus;    		
    	}        
        void setLockStatus(boolean status)
    	{
    		 lockStatus = status;    		
    	}
        
        void setDisableStatus(boolean status)
    	{
    		disableStatus = status;    		
        }     	
    }
    
    /**
     * append unique connector id to filename so that.
     * even if multiple connectors are created
     * separate temporary unique file names are generated.
     */
    private void appendTimeToFileName() {

        // A random UUID with its dashes removed, 32 hex characters, is appended to every dump
        // name, so spt_tmp_users becomes spt_tmp_users followed by those characters. Different
        // instances on one host therefore use different files.
        String id = UUID.randomUUID().toString();
        // Remove the dashes from the id
        id = id.replaceAll("-", "");

        UNIX_ACCOUNT_DUMP_FILE = UNIX_ACCOUNT_DUMP_FILE + id;
        UNIX_GROUP_DUMP_FILE = UNIX_GROUP_DUMP_FILE + id;
        UNIX_SHADOW_DUMP_FILE = UNIX_SHADOW_DUMP_FILE + id;
        UNIX_USERATTR_DUMP_FILE = UNIX_USERATTR_DUMP_FILE + id;
        UNIX_LOCKSTATUS_DUMP_FILE = UNIX_LOCKSTATUS_DUMP_FILE + id;
        UNIX_LASTLOGIN_DUMP_FILE = UNIX_LASTLOGIN_DUMP_FILE + id;
        UNIX_LASTUPDATE_DUMP_FILE = UNIX_LASTUPDATE_DUMP_FILE + id;

       unixSudoersDumpFile = unixSudoersDumpFile+id;
    }

    /**
     * Get sudo commands for the given identity and add in the given attribute map
     *
     * @param identityAttr identity of object e.g. group name or user name etc.
     * @param attributeMap attribute map object
     */
    protected void populateSudoCommands(String identityAttr, Map<String, Object> attributeMap) {
        // Collects the command lists of every cached sudoers entry for this user or "%group",
        // expands command aliases unless skipCommandAlias is set, and stores the result under
        // sudoCommands. Identities without entries get no attribute, and index or null errors are
        // logged with the attribute left out.
        List<String> sudoCommandsList = null;
        Set<String> sudoCommandSet = new HashSet<String>();
        try {
            Set<String> sudoersFileEntrySet = sudoCommandsCache.get(identityAttr);
            if (!Util.isEmpty(sudoersFileEntrySet)) {
                for (String rawSudoEntry : sudoersFileEntrySet) {
                    Set<String> subSet = processRawSudoEntry(rawSudoEntry);
                    sudoCommandSet.addAll(subSet);
                }
                // Resolve the command alias after all entries are collected.
                boolean skipCmdAlias = config.getBoolean(SKIP_COMMAND_ALIAS);
                if (!skipCmdAlias) {
                    processCommandAlias(sudoCommandSet);
                }
                sudoCommandsList = new ArrayList<String>(sudoCommandSet);
                attributeMap.put(ATTR_SUDOCOMMANDS, sudoCommandsList);
                List<String> finalSudoCommandsList = sudoCommandsList;
                log.debug(() -> "The " + objectType + " '" + identityAttr + "' Sudo Commands: " + finalSudoCommandsList);
            }
        } catch (IndexOutOfBoundsException e) {
            log.warn(() -> "Failed to process sudo commands for the " + objectType + " '" + identityAttr + "' . Error: " + e.getMessage());
        } catch (NullPointerException e) {
            log.warn(() -> "Failed to process sudo commands for the " + objectType + " '" + identityAttr + "' . Error: " + e.getMessage());
        }

    }

    /**
     * This method processes the sudo commands for a given object which could be
     * username or group name. It extracts the command entry and inserts in a set
     * This method also takes care of the Sudo tag specification, if any into the
     * entry found for a specific resource.
     * @param sudoersFileEntry Sudo entry fetched from Sudo commands file.
     * @return Set<String> Command list for given resource.
     */
    protected Set<String> processRawSudoEntry(String sudoersFileEntry) {
        // Keeps the part after "=", drops run-as lists in parentheses and, when a ":" is present,
        // removes the tag names and colons, then splits on commas. For example, "user1 ALL=(root)
        // NOPASSWD: /bin/ls, /bin/cat" gives {/bin/ls, /bin/cat}. Returns null when there is no
        // "=" or nothing after it.
        log.debug(() -> "Sudo command entry: " + sudoersFileEntry);
        Set<String> rawCommandSet = null;
        if (sudoersFileEntry.contains("=")) {
            String[] entryArray = sudoersFileEntry.split("=");
            if (entryArray.length > 1) {
                // The lazy pattern removes each parenthesised group separately, such as "(root)"
                // or "(ALL:ALL)".
                String rawSudoEntry = entryArray[1].replaceAll("\\((.*?)\\)", "");
                if(rawSudoEntry.contains(":")) {
                    // Tag names are removed in list order, so NOPASSWD is removed whole before
                    // PASSWD is tried.
                    for (String tagName : tagSpecList) {
                        rawSudoEntry = rawSudoEntry.replaceAll(tagName, "");
					}
                    rawSudoEntry = rawSudoEntry.replaceAll(":", "");
				}
                final String finalRawSudoEntry = rawSudoEntry;
                log.debug(()-> "Processing sudo command list " + finalRawSudoEntry);
                rawCommandSet = new HashSet<String>();
                String[] commandArray = rawSudoEntry.split(",");
                for (String commandName : commandArray) {
                    rawCommandSet.add(commandName.trim());
				}
			}
		}
        return rawCommandSet;
	}
	
        
        /**
         * Create the Sudo command cache to avoid parsing for each user and group
         * Parse the Sudo command local file and build the Sudo file entries for each user and group
         * i.e. Map<username, Set<SudoFileEntries>>
         */
        protected void initSudoCommandCache() {		
		// Builds a cache from user or group key to raw sudoers lines, reading /etc/sudoers or each
		// file of sudoCmdFiles in turn. It then copies User_Alias lines onto their members unless
		// skipUserAlias is set. Index and null errors are logged and leave the cache as far as it
		// got.
		try {
            // This cache will store in memory sudo file entry for each user and group 
            sudoCommandsCache = new HashMap<String, Set<String>>();            
			
			// Sudo tag specifications
			tagSpecList=Arrays.asList("NOEXEC", "EXEC", "NOLOG_INPUT", "LOG_INPUT", "NOLOG_OUTPUT", "LOG_OUTPUT", "NOMAIL", "MAIL", "NOPASSWD", "PASSWD", "NOSETENV", "SETENV");
		
			String sudoFiles = config.getString(SUDOCMDFILES);
			// if multiple sudo files given and separated by ','
			if (Util.isNotNullOrEmpty(sudoFiles)) {
				log.debug(() -> "Process the multiple sudo commands file " + sudoFiles);
				// Each file name is stored in sudoFileToScan before its dump, because dumpDBFile
				// reads that field.
				for (String sudoFile : sudoFiles.split(",")) {
					sudoFileToScan = sudoFile;
					updateSudoCommandsCache();
				}
			} else {
			// Use the default sudoers file i.e. /etc/sudoers
				updateSudoCommandsCache();
			}

			// Resolve the Alias and update the cache i.e. Map<username, sudoCommandEntries>  
			boolean skipUserAlias = config.getBoolean(SKIP_USER_ALIAS);
			if (!skipUserAlias) {
			    // Resolve the user and group alias and update the above map
			    // with user name and sudo command entries 
				processUserAndGroupAlias();
            }
        } catch (IndexOutOfBoundsException e) {
            log.warn(() -> "Failed to create sudo commands cache. Error: " + e.getMessage(), e);
        } catch (NullPointerException e) {
            log.warn(() -> "Failed to create sudo commands cache. Error: " + e.getMessage(), e);
        }
    }

    /**
     * Method to read the sudo file and catches the entries.
     * Store into the sudo command cache i.e. Map<username, Set<sudoCommandEntries>>
     */
    protected void updateSudoCommandsCache() {
		// Dumps the current sudoers file, downloads it, removes the remote copy, and files every
		// logical line under its first word: a user, a "%group", User_Alias or Cmnd_Alias. For
		// example, "%admin ALL=(ALL) ALL" goes under "%admin".
		if(aggregation.dumpDBFile(SUDOERS_FILE)){			
        	log.debug(() -> "Sudo command file content dumped into file: "+ unixSudoersDumpFile);
        	sudoersFileLocalPath = m_objSshComm.getFile(unixSudoersDumpFile);
        	removeFile(unixSudoersDumpFile);
			
			BufferedReader brSudoFile = null;
			Set<String> entrySet = null;
			try {
				String sudoersEntry = "";
				String line = "";
				brSudoFile = new BufferedReader(new FileReader(sudoersFileLocalPath));
				while ((sudoersEntry = brSudoFile.readLine()) != null) {
					// Handle the multi line commands in sudoers
					line = sudoersEntry;
					// A line ending with a backslash continues on the next line. Backslashes are
					// removed from the entry gathered so far and the next line is appended, so
					// "Cmnd_Alias NET = /a, \" followed by "/b" gives "Cmnd_Alias NET = /a, /b".
					while (line.trim().endsWith("\\")) {
						// Read the next line if the current line ends with
						// a back slash
						if ((line = brSudoFile.readLine()) != null) {

							// Merge the above next line more in sudoersEntry for processing
							sudoersEntry = sudoersEntry.replace("\\", "") + line;
						} else {
							break;
						}
					}
					// Split the space and get the user or group name
					String[] entryArray = sudoersEntry.split("\\s+");
					// A line with a single word carries no command part and is not cached.
					if (!Util.isEmpty(entryArray)) {
						if (entryArray.length > 1) {
							// Get the entry key i.e. either username or group name or computer name
							String entrykey = entryArray[0].trim();
							if (sudoCommandsCache.containsKey(entrykey)) {
								entrySet = sudoCommandsCache.get(entrykey);
							} else {
								entrySet = new HashSet<String>();
							}
							// Add the sudo entry in the given key set
							entrySet.add(sudoersEntry);
			
							// Update the map with updated entries 
							sudoCommandsCache.put(entrykey, entrySet);
						} // End of reading the each string values
					} // End of if for string split
				} // End of while to process all lines
			} catch (FileNotFoundException e) {
				throw new ConnectorException("File " + sudoersFileLocalPath.getAbsolutePath() + " not found. " + e.getMessage(), null, e);
			} catch (IOException e) {
				throw new ConnectionFailedException(
						"Failed to read the file '" + sudoersFileLocalPath.getAbsolutePath() + "'. " + e.getMessage(), null, e);
			} finally {
				try {
					if (brSudoFile != null) {
						brSudoFile.close();
					}
                    // The local copy is deleted after each file, so the next file in the list can
                    // reuse the field.
                    if (sudoersFileLocalPath != null && sudoersFileLocalPath.exists()) {
                        if(sudoersFileLocalPath.delete()) {
                            log.debug(() -> "The temporary file " + sudoersFileLocalPath.getAbsolutePath() + " is deleted.");
						} else {
							log.warn(() -> "Failed to delete the temporary file " + sudoersFileLocalPath.getAbsolutePath());
						}
					sudoersFileLocalPath = null;
					}					
				} catch (IOException e) {
					log.warn(() -> "Failed to close the sudo command file. " + e.getMessage());
				}
			}
		}
    }

    /**
     * This method process the user and group Alias in case they have
     * been found in the entry set of each resource i.e. user and group name.
     */
     private void processUserAndGroupAlias() {
		// For each "User_Alias NAME = u1, u2" line, every cached entry keyed by NAME is copied to
		// u1 and u2 with NAME replaced by the member's name. For example, "ADMINS ALL=/bin/ls"
		// becomes "u1 ALL=/bin/ls" in u1's set.
		Set<String> userAliasSet = sudoCommandsCache.get(USER_ALIAS);
		// If we have the user or group alias...
		if (!Util.isEmpty(userAliasSet)) {
			log.debug(() -> "User Alias Entry found in the Unix system files.");
			// Process the user alias and extract the individual entry as per the user or group name 
			for (String userAliasEntry : userAliasSet) {
				// Process the command entry, get the alias entry in 0th 
				// and alias values users in 1st array
				log.debug(() -> "Process User Alias entry: " + userAliasEntry);
				String []aliasArray = userAliasEntry.split("=");
				// User Alias user name in the 1st array location,
				String [] userAliasNameArray = aliasArray[0].split("\\s+");
				// users in comma separated at 2nd array location
				String []resourcesArray = aliasArray[1].split(",");
				// Initialize the entry set
				Set<String> entrySet = null;
				if (!Util.isEmpty(userAliasNameArray)) {
					if (!Util.isEmpty(resourcesArray)) {
						// The alias name is the second word of the part before "=".
						String aliasName = userAliasNameArray[1].trim();
						// Get user or group specific entry in which the alias name is found
						Set<String> aliasRawEntrySet = sudoCommandsCache.get(aliasName);
						if (!Util.isEmpty(aliasRawEntrySet)) {				
							for (String resource : resourcesArray) {
								// Remove the user name spaces
								resource = resource.trim();								
								for (String orgUsrAliasEntry : aliasRawEntrySet) {
									log.debug(()-> "Raw Entry User Alias entry: " + orgUsrAliasEntry);
									final String finalResource = resource;
									log.debug(()-> "Unix user or group name '" + finalResource + "' to be process.");
									// Change the user profile entry from alias name to the group name
									String rawEntry = orgUsrAliasEntry.replace(aliasName, resource);
									if (sudoCommandsCache.containsKey(resource)) {
										entrySet = sudoCommandsCache.get(resource);
									} else {
										// If this is new user or group name
										entrySet = new HashSet<String>();
									}
									// Add the raw entry of sudo command for given user or group or computer name in entry set
									entrySet.add(rawEntry);
									// Update the map with the given Entry set for user alias
									sudoCommandsCache.put(resource, entrySet);
								}
							}
						}
					}
				}
		}
	}
    }

    /**
     * This method processes the command alias and extract the individual commands
     * for a given username. If command is not matching the alias name found in the
     * profile specified to user i.e. commandSet, than it will be members of some
     * other profile.
     *
     * @param resourceCommandSet Sudo command set extracted for a resource
     */
     private void processCommandAlias(Set<String> resourceCommandSet) {
		// For each "Cmnd_Alias NAME = /a, /b" line, a command set that holds NAME loses NAME and
		// gains /a and /b. Sets that do not contain the alias name are left alone.
		Set<String> cmdAliasSet = sudoCommandsCache.get(CMD_ALIAS);
		if (!Util.isEmpty(cmdAliasSet) && !Util.isEmpty(resourceCommandSet)) {
			for (String cmdAliasEntry : cmdAliasSet) {
				String []aliasArray = cmdAliasEntry.split("=");
				String [] aliasNameArray = aliasArray[0].split("\\s+");
				String aliasName = aliasNameArray[1];
				if (resourceCommandSet.contains(aliasName.trim())) {
					// Extract the alias name
					log.debug(() -> "Found command Alias '" + aliasName + "' in the sudo commands entry.");
					// Get all alias commands in the string array
					String []commandArray = aliasArray[1].split(",");
					Set<String> aliasCommands = new HashSet<String>();
					if (!Util.isEmpty(commandArray)) {
						for (String commandName : commandArray) {
							aliasCommands.add(commandName.trim());
						}
					}
					// Remove the alias name in the sudoCommand entry
					resourceCommandSet.remove(aliasName.trim());
					// Add all alias into the commandSet
					resourceCommandSet.addAll(aliasCommands);
					log.debug(() -> "Command Alias '" + aliasName + "'  alias Command set: " + aliasCommands);
				}
			}
		}
	}
	
    }
