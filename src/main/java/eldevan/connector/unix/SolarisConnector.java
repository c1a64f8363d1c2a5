/*
 * Reads Solaris account and group records over a shared SSH shell session. It runs configured
 * commands and parses the passwd, shadow and user_attr rows, the group memberships and finger
 * output into one attribute map per object. For an account, read gathers the rows, maps each
 * schema attribute, and then calls getSystemInformation. That call sets the fields
 * currentRemoteDate, allowedRetries and ifLoginRetrySystem, which getAccountStatus reads next, so
 * that order must hold. Every remote step follows the same pattern: setCommand, sshCommandExecute,
 * getShellExecutionStatus, then a check against EXITSUCCESS and NORECORDFOUND. Any status other
 * than those two raises InvalidResponseException.
 */
package eldevan.connector.unix;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import eldevan.ConnectorException;
import eldevan.InvalidResponseException;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;

/**
 * The SolarisConnector class extends the UnixConnector class with the
 * Solaris specific handling of account and group objects.
 */

public class SolarisConnector extends UnixConnector {

	private static ConnectorLogger log = ConnectorLogger.getLogger(SolarisConnector.class);
	/**
	 * Starts at 5 in the constructor and is replaced by getSystemInformation only when it finds a
	 * usable key=value line, so the last value read persists across calls. It is compared with the
	 * masked failed-retries count.
	 */
	protected int allowedRetries;
	/**
	 * Remote date in whole days since the epoch, set by getSystemInformation and compared with the
	 * shadow expire field.
	 */
	protected long currentRemoteDate;
	/**
	 * System-wide lock-after-retries flag, used only when user_attr gives no per-user
	 * lock_after_retries value.
	 */
	protected boolean ifLoginRetrySystem;
	/**
	 * Comma-separated prefixes, used only when the config key get.accountDisableStatusLockTokens
	 * is absent.
	 */
	private static final String  DEFAULT_DISABLE_STATUS_LOCK_TOKENS = "*LK*,*AL*";

	/**
	 * Fills the positional record formats that the other methods index into. getShadowRow maps
	 * shadow field i to DEF_SHADOW_DB_FORMAT[i], getAccountStatus reads positions 1, 7 and 8, and
	 * read uses DEF_PWD_DB_FORMAT.indexOf, so reordering these entries changes parsing.
	 */
	public SolarisConnector(){
		super();
		// Initialize  Default Password DB format
		ArrayList<String> tempList = new ArrayList<String>();

		tempList.add(0, "username");
		tempList.add(1, "password");
		tempList.add(2, "uid");
		// Position 3 is overwritten in read with the user's first group name when a group list is
		// found.
		tempList.add(3, "primgrp");
		tempList.add(4, "comment");
		tempList.add(5, "home");
		tempList.add(6, "shell");

		DEF_PWD_DB_FORMAT = Collections.unmodifiableList(tempList);

		/* Initialize Default Group DB Format */
		ArrayList<String> tempList1 = new ArrayList<String>();

		tempList1.add(0, "groupname");
		tempList1.add(1, "password");
		tempList1.add(2, "groupid");
		tempList1.add(3, "memberlist");

		DEF_GROUP_DB_FORMAT = Collections.unmodifiableList(tempList1);

		/* Initialize Shadow DB Format */
		String[] tempShadowDBFormat = { 
				"username", 
				"password", 
				"pwdlastchg", 
				"pwdminage", 
				"pwdmaxage", 
				"pwdwarn", 
				"inactive", 
				"expire", 
		"failedretries" };
		// Positions 1 (password), 7 (expire) and 8 (failedretries) are the keys getAccountStatus
		// looks up.
		DEF_SHADOW_DB_FORMAT = tempShadowDBFormat;

		/*Initialize USER ATTR File Location*/
		USER_ATTR_FILE_DEF_UNIX_PATH = "/etc/user_attr";

		ArrayList<String> tempList2 = new ArrayList<String>();
		tempList2.add(0, "username");
		tempList2.add(1, "qualifier");
		tempList2.add(2, "res1");
		tempList2.add(3, "res2");
		tempList2.add(4, "attr");

		DEF_USER_ATTR_DB_FORMAT=Collections.unmodifiableList(tempList2);
		// Called only after all default format fields are assigned.
		loadDefaultInfo(this.getClass().getName());
		allowedRetries = 5;
		ifLoginRetrySystem = false;

	}

	@Override
	public String getOldAccountAttributeValue(String userName, String key, Boolean account) {
		String result = null;
		String modifyCommand = null;
		if (key.equalsIgnoreCase("groups")) {
			CommandBuilder cmdObj = new CommandBuilder("get.oldaccountgroups", config,m_defaultCommandInfo);
			Command cmd = cmdObj.buildCommand(userName);
			modifyCommand = cmd.getCommandString();
			m_objSshComm.setCommand(modifyCommand);
			log.debug(() -> "Command- Get group details for the specified user. " + cmd.getCommandString());
			String output = m_objSshComm.sshCommandExecute();
			String strStatus = m_objSshComm.getShellExecutionStatus();
			// A success status with null output does not match here and falls to the final else,
			// which throws.
			if (strStatus.equals(EXITSUCCESS) && output != null) {
				// The split uses the local JVM line separator as a regex, so output is only split
				// when it contains that exact separator.
				String newLine = System.getProperty("line.separator");
				if (output.contains(newLine)) {
					String[] tokens = null;
					try {
						tokens = output.split(newLine);
					} catch (PatternSyntaxException e) {
						throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
					}
					if (tokens != null) {
						// Only the last line survives; earlier lines are discarded.
						for (String entry : tokens) {
							output = entry;
						}
					}
				}
				// For example, " staff wheel " trims to "staff wheel" and becomes "staff,wheel";
				// two adjacent spaces would give two commas.
				result = output.trim().replaceAll("\\s", ",");
			} else if (strStatus.equals(NORECORDFOUND)) {

				String finalOutput = output;
				log.warn(() -> "No group membership found. Status: " + strStatus + " , Error: " + finalOutput);
			} else {
				throw new InvalidResponseException("Command failed. Cannot collect user's membership (secondary). Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
			}

		} else {
		
			CommandBuilder cmdObj = new CommandBuilder("get.oldaccountval",config,m_defaultCommandInfo);
			Command cmd = cmdObj.buildCommand(userName);
			modifyCommand = cmd.getCommandString();
			if (modifyCommand != null) {
				modifyCommand = modifyCommand + ":";
				cmd.setCommandString(modifyCommand);
			}
			log.debug(() -> "Command- Read Old Value: " + cmd.getCommandString());

			m_objSshComm.setCommand(cmd.getCommandString());
			String output = m_objSshComm.sshCommandExecute();
			String strStatus = m_objSshComm.getShellExecutionStatus();
			
			
			
			if (strStatus.equals(EXITSUCCESS) && output !=null) 
			{
				String newLine = System.getProperty("line.separator");
				if (output.contains(newLine)) {
					String[] tokens = null;
					try {
						tokens = output.split(newLine);
					} catch (PatternSyntaxException e) {
						throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
					}
					if (tokens != null) {
						for (String entry : tokens) {
							// Later matching lines overwrite earlier ones, and the match is a
							// substring test, so any line containing the name anywhere qualifies.
							if (entry != null && !entry.startsWith("#") && entry.contains(userName))
								output = entry;
						}
					}
				}
				Map<String, Object> attrList = null;
				// Parsing happens only when the kept line begins with the trimmed user name;
				// otherwise attrList stays null and the method returns null.
				if(output.startsWith(userName.trim())){
					attrList=getExtendedAttributeList(output).get(userName);
				}else{
					log.warn(() -> "The extended attribute role for the user: " + userName + " not found.");
				}
				Object tempObj;
				// Assignment inside the condition fetches the key once; a missing key or a null
				// value leaves result null.
				if (attrList != null && (tempObj = attrList.get(key)) != null) {
					result=convertValue(tempObj);
				}
			}
			else if(!strStatus.equals(NORECORDFOUND)) {
			//If status is neither success nor failure , it is a failure case	
				throw new InvalidResponseException("Command failed. Cannot collect user's extended attributes. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(),null);
			}  else {
				String finalOutput = output;
				log.warn(() -> "No extended attributes associated with user. Status: " + strStatus + " , Output: " + finalOutput);
			}
		}
		return result;
	}
	// Gets the current system date, the allowed retries count and the system login retry setting
	@Override
	public void getSystemInformation()
	{
		String output;
		String[] finalOutput = null;
		//Gets current date in days since epoch
		CommandBuilder cmdObjDate = new CommandBuilder("get.RemoteDate", config,m_defaultCommandInfo);
		Command cmdDate = cmdObjDate.buildCommand();

		m_objSshComm.setCommand(cmdDate.getCommandString());
		log.debug(() -> "Command - get Remote Date: " + cmdDate.getCommandString());
		output = m_objSshComm.sshCommandExecute();
		String dateStatus = m_objSshComm.getShellExecutionStatus();

		// Keeps only the last line, so leading lines before the date are ignored; for example,
		// "banner\n01/15/2022 10:00:00" parses "01/15/2022 10:00:00".
		if(output != null && output.contains("\n")){
			String[] outputLine = output.split("\\r?\\n");
			output = outputLine[outputLine.length -1];
		}

		if (dateStatus.equals(EXITSUCCESS) && output != null) 
		{
			// The parser uses the local JVM time zone and hh, the 12-hour field. Integer division
			// truncates to whole days; for example, 1,641,600,000,000 ms gives 19000.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
			try {
				Date date = sdf.parse(output);
				currentRemoteDate = date.getTime()/86400000L;
			} catch (ParseException e) {
				throw new InvalidResponseException("Cannot collect systems current date. Date parse failed. " + e.getMessage(), null, e);
			}

			/*Get count of allowed login retries*/
			CommandBuilder cmdObjRetries = new CommandBuilder("get.AllowedLoginRetries",config,m_defaultCommandInfo);
			Command cmdRetries = cmdObjRetries.buildCommand();

			m_objSshComm.setCommand(cmdRetries.getCommandString());
			log.debug(() -> "Command - get Allowed login retries count: " + cmdRetries.getCommandString());
			String retriesOutput = m_objSshComm.sshCommandExecute();
			log.debug(() -> "Output returned for get Allowed login retries count: " + retriesOutput);
			String retriesStatus = m_objSshComm.getShellExecutionStatus();
			if(retriesStatus.equals(EXITSUCCESS) && retriesOutput !=null)
			{
				try {
					// Each line is tested in turn. Lines containing "grep" or starting with "#"
					// are skipped. The first remaining line with non-empty text after its first
					// '=' sets the count, so "RETRIES=3" gives 3. Non-numeric text makes parseInt
					// throw NumberFormatException.
					finalOutput = retriesOutput.split("\\r?\\n");
				} catch (PatternSyntaxException e) {
					throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
				}
				if (finalOutput != null && finalOutput.length >= 1) 
				{
					for (int count = 0; count < finalOutput.length; count++) 
					{
						if (!finalOutput[count].trim().contains("grep") && !finalOutput[count].trim().startsWith("#")) {
							String[] tokens = null;
							try {
								tokens = finalOutput[count].split("=");
							} catch (PatternSyntaxException e) {
								throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
							}
							if (tokens != null && tokens.length > 1 && tokens[1].length() != 0) 
							{
								allowedRetries = Integer.parseInt(tokens[1].trim());
								break;
							}
						}
					}
				}
			}
			else if (!retriesStatus.equals(NORECORDFOUND)){
				throw new InvalidResponseException("Command failed. Cannot collect count of allowed login retries. Status: " + retriesStatus + " , Output: " + retriesOutput, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmdRetries.getCommandString(),null);
			}else{
				log.warn(() -> "No output returned for get Allowed login retries count.");
			}


			/*Check whether lock after retries is enabled system wide */
			CommandBuilder cmdObjRetry = new CommandBuilder("get.loginRetrySetting", config,m_defaultCommandInfo);
			Command cmdRetry = cmdObjRetry.buildCommand();

			m_objSshComm.setCommand(cmdRetry.getCommandString());
			log.debug(() -> "Command- get System setting for login retry: " + cmdRetry.getCommandString());
			String retryOutput = m_objSshComm.sshCommandExecute();
			log.debug(() -> "Output returned for get login retry setting:" + retryOutput);
			String retryStatus = m_objSshComm.getShellExecutionStatus();
			ifLoginRetrySystem = false;
			if(retryStatus.equals(EXITSUCCESS) && retryOutput !=null)
			{
				try {
					finalOutput = retryOutput.split("\\r?\\n");
				} catch (PatternSyntaxException e) {
					throw new InvalidResponseException("Response parsing failed while getting login retry setting. Invalid regular expression syntax. " + e.getMessage(), null, e);
				}
				if (finalOutput != null && finalOutput.length >= 1) 
				{
					for (int count = 0; count < finalOutput.length; count++) 
					{
						if (!finalOutput[count].trim().contains("grep") && !finalOutput[count].trim().startsWith("#")) {
							String[] tokens = null;
							try {
								tokens = finalOutput[count].split("=");
							} catch (PatternSyntaxException e) {
								throw new InvalidResponseException("Response parsing failed while getting login retry setting. Invalid regular expression syntax. " + e.getMessage(), null, e);
							}
							if (tokens != null && tokens.length > 1 && tokens[1].length() != 0) 
							{
								if(tokens[1].trim().equalsIgnoreCase("yes"))
								{
									// ifLoginRetrySystem is cleared before each read of the
									// setting, so it follows the setting's current value.
									ifLoginRetrySystem = true;
									break;
								}

							}
						}
					}
				}
			}
			else if (!retryStatus.equals(NORECORDFOUND)){
				throw new InvalidResponseException("Command failed. Status: " + retryStatus + " , Output: " + retryOutput,"Make sure standalone command works with the UNIX terminal. The standalone command is - "+ cmdRetry.getCommandString(),null);
			}else{
				log.warn(() -> "No output returned for get System setting for login retry");
			}
		}
		else {
			// Also reached when the date command succeeds but returns null output.
			throw new InvalidResponseException("Command failed. Cannot collect systems current date. Status: " + dateStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmdDate.getCommandString(), null);
		}
	}

	// creates the user status object indicating the locked status and disabled status
	@Override
	public AccountStatus getAccountStatus(Map<String, String> shadowAttributes, Map<String, Object> userAttributes, String userName) {

		String disableStatusAttribute=null;
		AccountStatus accountStatus = new AccountStatus();
		if(shadowAttributes != null )
		{
			String attrValue = shadowAttributes.get(DEF_SHADOW_DB_FORMAT[1]);
			String failedRetriesValue = shadowAttributes.get(DEF_SHADOW_DB_FORMAT[8]);
			String expireValue = shadowAttributes.get(DEF_SHADOW_DB_FORMAT[7]);
			Boolean retryStatus= false;
			String userloginRetryStatus =null;
			if(userAttributes != null)
			{
				//Get value of attribute lock_after_retries
				ArrayList<String> value = (ArrayList<String>) userAttributes.get("lock_after_retries");
				if(value!=null)
				{
					int len = value.toString().length();
					// The list's string form is bracketed, so ["yes"] becomes "yes"; two entries
					// become "yes, no", which does not equal "yes".
					userloginRetryStatus = value.toString().substring(1, len-1);
					log.debug(() -> "Found in user_attr, value for lock_after_retries: " + value);
				}
			}
			int failedRetries = 0;
			int expire = 0;
			int maskLowerFourBits = 0x0f;
			if (failedRetriesValue != null  && failedRetriesValue.length() != 0) {
				// Only the low four bits are kept, so the count ranges 0 to 15; for example, "21"
				// gives 21 & 0x0f = 5. A non-numeric value makes parseInt throw.
				failedRetries = Integer.parseInt(failedRetriesValue) & maskLowerFourBits;
			}

			if (expireValue != null  && expireValue.length() != 0) {
				expire = Integer.parseInt(expireValue);
			}

			int finalFailedRetries = failedRetries;
			log.debug(() -> "Failed retries for account: " + finalFailedRetries);
			int finalExpire = expire;
			log.debug(() -> "expire value for account: " + finalExpire);

			// A per-user value takes precedence over the system flag, so a user_attr value of "no"
			// turns the check off even when the system setting is "yes".
			if(userloginRetryStatus !=null )
			{
				if(userloginRetryStatus.equalsIgnoreCase("yes"))
				{
					retryStatus=true;
				}
			}
			else
			{
				retryStatus = ifLoginRetrySystem;
			}

			Boolean finalRetryStatus = retryStatus;
			log.debug(() -> "Effective lock_after_retries for account: " + finalRetryStatus);
			// With retry checking on and allowedRetries 5, a masked count of 5 locks. Otherwise,
			// expire "19000" locks once currentRemoteDate is 19000 or more; expire 0 or empty
			// never locks.
			if(retryStatus && (failedRetries) >= (allowedRetries))
			{
				accountStatus.setLockStatus(true);

			}
			else if(expire > 0 && expire <= currentRemoteDate)
			{
				accountStatus.setLockStatus(true);
			}

			/* Read disable status of the user */
			if (!(accountStatus.getLockStatus())){
				if(attrValue!=null){
					accountStatus.disableStatus=isDisabledStatus(attrValue,userName);
				}// end of if - attrValue is not null
				else{//attrValue is null
					log.warn(() -> "Shadow password attribute is null");
				}// end of else - attrValue is null
			}// end of if - user is not locked
		}// end of if - shadowMap is not null

		return accountStatus;
	}

	/**
	 * This method checks the account disable status by reading the password attribute value.
	 * The account is disabled if the value starts with one of the configured lock tokens
	 * (get.accountDisableStatusLockTokens), by default *LK* or *AL*.
	 * 
	 * @param passwordAttrValue : Shadow password attribute value
	 * @param userName : Name of user.
	 * 
	 * @return True  or False : True if account is disabled; False if account is enabled.
	 */
	private boolean isDisabledStatus(String passwordAttrValue,String userName)
	{
		boolean isDisabled=false;
		// if attribute value is not empty
		if(!Util.isEmpty(passwordAttrValue)){
			// The config key is read on every call, so a change takes effect without rebuilding
			// the connector.
			String lockTokens=config.getString("get.accountDisableStatusLockTokens");
			if(lockTokens==null){
				lockTokens=DEFAULT_DISABLE_STATUS_LOCK_TOKENS;
			}
			// Each token is trimmed and tested as a prefix; for example, "*LK*abc" matches "*LK*".
			// An empty token, as from ",*LK*", matches every value, because startsWith("") is
			// true.
			String[] disableLockTokens = lockTokens.split(",");
			for (String disableChar : disableLockTokens) {
				if (passwordAttrValue.startsWith(disableChar.trim())) {
					log.debug(() -> "Account " + userName + ", Status: Disabled");
					isDisabled=true;
					break;
				} // end of if - disabled character found in password attribute
			} // end of for loop - disabled characters to search
		}//end of if - attribute value is not null nor empty
		return isDisabled;
	}

	/**
	 * Returns the colon-split passwd fields of the row for the name. If the output has several
	 * lines, the last line starting with the name is used. Throws ObjectNotFoundException on
	 * NORECORDFOUND and InvalidResponseException on any other non-success, including success with
	 * null output.
	 */
	String[] getPwdRow(String nativeIdentifier) {
		String[] token = null;
		CommandBuilder cmdObj = new CommandBuilder("get.userpwdrow",config, m_defaultCommandInfo);
		// The command receives the name as a start-anchored, colon-terminated pattern rather than
		// the bare name.
		String dummyNativeIdentifier = "^" + nativeIdentifier + ":";
		Command cmd = cmdObj.buildCommand(dummyNativeIdentifier);


		log.debug(() -> "Command - Read passwd file for the specified nativeIdentifier. " + cmd.getCommandString());
		m_objSshComm.setCommand(cmd.getCommandString());
		String output = m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		if (strStatus.equals(EXITSUCCESS) && output != null) {
			String result = output.trim();
			String newLine = System.getProperty("line.separator");
			if (result.contains(newLine)) {
				String[] tokens;
				try {
					tokens = result.split(newLine);
				} catch (PatternSyntaxException e) {
					throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
				}
				if (tokens != null) {
					for (String entry : tokens) {
						if (entry != null && entry.trim().startsWith(nativeIdentifier))
							result = entry;
					}
				}
			}
			// split drops trailing empty fields, so "bob:x:100:10:::" yields four tokens; read
			// guards passwd lookups with a length check.
			token = result.split(":");

		} else if (strStatus.equals(NORECORDFOUND)) {
			throw new ObjectNotFoundException("An object named '" + nativeIdentifier+ "' was not found.", null, null);

		} else {
			throw new InvalidResponseException("Command failed. Cannot collect user's password file attributes. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
		}

		return token;
	}

	/**
	 * Returns shadow fields keyed by DEF_SHADOW_DB_FORMAT names, skipping the user name at index
	 * 0. The whole trimmed output is split as one row. Trailing empty fields are dropped, so
	 * "bob:*LK*:19000::::::" yields only password and pwdlastchg. On NORECORDFOUND, it returns an
	 * empty map rather than null.
	 */
	HashMap<String, String> getShadowRow(String nativeIdentifier) {
		HashMap<String, String> attrMap=new HashMap<String, String>();
		CommandBuilder cmdObj = new CommandBuilder("get.usershadowrow", config,m_defaultCommandInfo);
		String dummyNativeIdentifier = "^" + nativeIdentifier + ":";
		Command cmd = cmdObj.buildCommand(dummyNativeIdentifier);

		log.debug(() -> "Command - Read the shadow file for the specified nativeIdentifier. " + cmd.getCommandString());
		m_objSshComm.setCommand(cmd.getCommandString());
		String output = m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		
		if (strStatus.equals(EXITSUCCESS) && output != null) {
			String result = output.trim();
			String[] tokens=null;
			log.debug(() -> "Tokenize shadow record: " + result);
			try {
				tokens = result.split(":");
			} catch (PatternSyntaxException e) {
				throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
			}
			if (tokens != null) {
				for (int i=1;i<tokens.length;i++) {
					attrMap.put(DEF_SHADOW_DB_FORMAT[i], tokens[i]);
				}
			}
		} else if (strStatus.equals(NORECORDFOUND)) {
			log.warn(() -> "No record found in the shadow file for the user: " + nativeIdentifier);
		}else {
			throw new InvalidResponseException("Command failed. Cannot collect user's shadow file attributes. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(),null);
		
		}return attrMap;

	}
	
	/**
	 * Like the non-group branch of getOldAccountAttributeValue, but it passes "^name:" with no
	 * colon appended and returns the user's whole attribute map. The map starts empty and is
	 * replaced only when the kept line begins with the name. The replacement comes from a lookup
	 * by name, so callers still check for null.
	 */
	Map<String, Object> getExtendedAttributes(String nativeIdentifier) { 
		Map<String,Object> attrMap=new HashMap<String, Object>();
		CommandBuilder cmdObj = new CommandBuilder("get.oldaccountval", config,m_defaultCommandInfo);
		String dummyNativeIdentifier = "^" + nativeIdentifier + ":";
		Command cmd = cmdObj.buildCommand(dummyNativeIdentifier);

		log.debug(() -> "Command - Read the user_attr file for the specified nativeIdentifier. " + cmd.getCommandString());
		m_objSshComm.setCommand(cmd.getCommandString());
		String output = m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		if (strStatus.equals(EXITSUCCESS) && output !=null) 
		{	
			String newLine = System.getProperty("line.separator");
			String [] tokens=null;
			if (output.contains(newLine)) {
				try {
					tokens = output.split(newLine);
				} catch (PatternSyntaxException e) {
					throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
				}
				if (tokens != null) {
					for (String entry : tokens) {
						if (entry != null && !entry.startsWith("#") && entry.contains(nativeIdentifier))
							output = entry;
					}
				}
			}
			
			if(output.startsWith(nativeIdentifier.trim())){
				attrMap=getExtendedAttributeList(output).get(nativeIdentifier);
			}
			else{
				log.warn(() -> "The extended attribute role for the user: " + nativeIdentifier + " not found.");
			}
		}else if(!strStatus.equals(NORECORDFOUND)) {
		
			throw new InvalidResponseException("Command failed. Cannot collect user's extended attributes. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(),null);
		}  else {
			String finalOutput = output;
			log.debug(() -> "No extended attributes associated with user. Status:" + strStatus + " , Error: " + finalOutput );
		}
		return attrMap;
	
	}

	@Override
	public Map<String, Object> read(String nativeIdentifier) {
		Map<String, Object> attMap = null;
		try {
			Schema.Attribute attribute = null;

			m_objSshComm.init(config);

			unixLogin();
			if ("account".equals(objectType)) {

				log.debug(() -> "Calling refresh for account: " + nativeIdentifier);
				Schema acctSchema = config.getSchema("account");
				String[] pwdRow = null;
				pwdRow = getPwdRow(nativeIdentifier);
				// Requires an exact match between the name and the first passwd field, not just a
				// prefix.
				if (!(pwdRow != null && nativeIdentifier.equals(pwdRow[0]))) {
					throw new ObjectNotFoundException("An object named '" + nativeIdentifier+ "' was not found.", null, null);
				} else {
					attMap = new HashMap<String, Object>();
				}
				HashMap<String, String> shadowAttributes=null;
				Map<String, Object> userAttributes=null;
				shadowAttributes=getShadowRow(nativeIdentifier);
				userAttributes=getExtendedAttributes(nativeIdentifier);
				String groupAttribute=getOldAccountAttributeValue(nativeIdentifier, "groups", true);
				// The first group replaces the passwd primgrp column; for example, "staff,wheel"
				// puts "staff" at index 3.
				if (groupAttribute != null && groupAttribute.length() > 0 && pwdRow.length > 3) 
				{
					try {
						pwdRow[3]=groupAttribute.split(",")[0];
					} catch (PatternSyntaxException e) {
						throw new InvalidResponseException("Response parsing failed. Invalid regular expression syntax. " + e.getMessage(), null, e);
					}
				}

				List<Schema.Attribute> schemaAttrs = acctSchema.getAttributes();
				Iterator<Schema.Attribute> schemaAttrsIter = schemaAttrs.iterator();

				// For a single-valued attribute, sources are tried in the order shadow, user_attr,
				// passwd, and each later hit overwrites the earlier one. "password" exists in both
				// the shadow and passwd formats, so the passwd field ends up in the map.
				while (schemaAttrsIter.hasNext()) {
					attribute = schemaAttrsIter.next();
					String attrValue = null;
					if (attribute == null)
						continue;
					Schema.Attribute finalAttribute = attribute;
					log.debug(() -> "Current attribute = " + finalAttribute.getName());
					// Multi-valued attributes are handled separately and then skipped by continue.
					// "groups" comes from the group lookup; any other comes from user_attr as a
					// list.
					if (attribute.isMulti()) {
						if (attribute.getName().equals("groups")) {
							if (groupAttribute != null) {
								// A single group is stored as a plain String, and several groups
								// as a List, so consumers see either type.
								if(groupAttribute.contains(",")){
									List<String> groupList=null;
									try {
										groupList = Arrays.asList(groupAttribute.split(","));
									} catch (PatternSyntaxException e) {
										throw new InvalidResponseException("Response parsing failed.Invalid regular expression syntax. " + e.getMessage(), null, e);
									}
									attMap.put("groups", groupList);
								}else{
									attMap.put("groups", groupAttribute);
								}
							}
						} else if (userAttributes != null) {
							@SuppressWarnings("unchecked")
							ArrayList<String> value = (ArrayList<String>) userAttributes.get(attribute.getName());
							if(value!=null)
							{
								attMap.put(attribute.getName(), value);
							}
						}

						continue;
					}
					if (shadowAttributes != null) {
						attrValue = shadowAttributes.get(attribute.getName());
						if(attrValue!=null)
						{
							String finalAttrValue = attrValue;
							log.debug(() -> "Found in Shadow, value: " + finalAttrValue);
							attMap.put(attribute.getName(), attrValue);
						}

					}
					if (userAttributes != null) {
						@SuppressWarnings("unchecked")
						ArrayList<String> value = (ArrayList<String>) userAttributes.get(attribute.getName());
						if(value!=null)
						{
							//Remove [] chars
							int len = value.toString().length();
							// Strips the list's brackets; for example, [a, b] is stored as "a, b".
							attrValue = value.toString().substring(1, len-1);
							String finalAttrValue = attrValue;
							log.debug(() -> "Found in user_attr, value: " + finalAttrValue);
							attMap.put(attribute.getName(), attrValue);
						}
					}
					int kwdIndex = -1;
					if ((kwdIndex = DEF_PWD_DB_FORMAT.indexOf(attribute.getName())) != -1) {
						// Guards against rows shortened by split dropping trailing empty fields.
						if (kwdIndex < pwdRow.length) {
							attrValue = pwdRow[kwdIndex];
							String finalAttrValue = attrValue;
							log.debug(() -> "Found in passwd, value: " + finalAttrValue);
							attMap.put(attribute.getName(), attrValue);
						}
					}

				} //end of while loop



				// Must run before getAccountStatus, which reads the date and retry fields set
				// here.
				getSystemInformation();
				AccountStatus accountStatus = getAccountStatus(shadowAttributes, userAttributes,nativeIdentifier);
				log.debug(() -> "Lock status for account: " + accountStatus.getLockStatus());
				log.debug(() -> "Disable status for account: " + accountStatus.getDisableStatus());
				// These two keys carry the computed status alongside the schema attributes.
				attMap.put("*locked*", accountStatus.getLockStatus());
				attMap.put("*disabled*", accountStatus.getDisableStatus());
				schema = config.getSchema("account");
				if (schema != null) {
					List<String> schemaList = schema.getAttributeNames();
					// The extra finger command runs only when the account schema lists lastLogin.
					if (schemaList != null && schemaList.contains("lastLogin")) {
						getLastLoginTime(attMap, nativeIdentifier);
					}
				}
			} else if ("group".equals(objectType)) {
				// read group
				attMap = readGroup(nativeIdentifier);
			}

			// Covers object types that are neither account nor group, and group reads that return
			// null.
			if (attMap == null) {
				throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
			}
		} catch (ConnectorException e) {
			log.error(() -> "Failed to read the " + objectType + " : " + nativeIdentifier + " . " + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			ConnectorException ex = new ConnectorException("Failed to read the " + objectType + " : " + nativeIdentifier + " . " + e.getMessage(),null, e);
			log.error(ex::getMessage, ex);
			throw ex;
		}

		return attMap;
	}

	/**
	 * Runs the "changepassword.resetmode" command to set the password in reset mode
	 */
	@Override
	protected void setPasswordInResetMode(String nativeIdentifier) {

		// Any status other than EXITSUCCESS throws, including NORECORDFOUND.
		CommandBuilder cmdObj = new CommandBuilder("changepassword.resetmode",config, m_defaultCommandInfo);
		Command cmd = cmdObj.buildCommand(nativeIdentifier);	

		m_objSshComm.setCommand(cmd.getCommandString());
		log.debug(() -> "Command - Set password in reset mode: " + cmd.getCommandString());
		String output = m_objSshComm.sshCommandExecute();
		String status = m_objSshComm.getShellExecutionStatus();
		
		
		
		if (!status.equals(EXITSUCCESS)){
			throw new InvalidResponseException("Command failed. Status: " + status + " Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
		}
		log.debug(() -> "Set password for the account: " + nativeIdentifier + " is successful.");
	}

	/**
	 *  Dumps the finger output for all users into a temporary file, fetches and reads it,
	 *  and fills the last login lookup map with user name and last login time.
	 *  If the fetched file is blank (zero byte file), only a warning is logged.
	 */
	@Override
	protected void buildLastLoginLookup () {

		String user = "";
		String loginTime = "";
		String loginName = "Login name:";
		String inRealLife = "In real life";
		String lastLogin = "Last login "; //Last login Mon Feb  7 18:00:56 on ftp:	
		String neverLoggedIn = "Never logged in"; //Never logged in.		
		String onSince = "On since ";
		String strStatus = null;
		int onSinceLength = onSince.length();
		int lastLoginLength = lastLogin.length();
		int loginNameLength = loginName.length();
		// Output goes to a remote dump file, which is then fetched with getFile.
		String command = "finger -bfhp `dispuid` > " + UNIX_LASTLOGIN_DUMP_FILE;
		m_objSshComm.setCommand(command);
		log.debug(() -> "Command- Read last login time for the users: " + command);
		m_objSshComm.sshCommandExecute();
		strStatus = m_objSshComm.getShellExecutionStatus();
		File actLastLogin = null;
		if(EXITSUCCESS.equals(strStatus)) {
			log.debug(() -> "Command to find last login successful. Output dumped into file: " + UNIX_LASTLOGIN_DUMP_FILE);
			actLastLogin = m_objSshComm.getFile(UNIX_LASTLOGIN_DUMP_FILE);
			// The remote dump file is removed right after fetching. The local copy is deleted here
			// when empty, else in the finally block below.
			removeFile(UNIX_LASTLOGIN_DUMP_FILE);
			if(actLastLogin != null && actLastLogin.length() == 0) {
				log.warn(() -> "No records fetched for last login.");
				actLastLogin.delete();
				return;
			}
			String data = null;
			BufferedReader brAcctLastLoginFile = null;
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(actLastLogin);
				brAcctLastLoginFile = new BufferedReader(fileReader);
			} catch (FileNotFoundException e) {
				throw new ConnectorException("File "+actLastLogin.getAbsolutePath()+" not found. " + e.getMessage(), null, e);
			}
			// A new map replaces the previous lookup, so only users found in this dump remain.
			acctLastLoginMap = new HashMap<String, String>();
			try {
				while ((data = brAcctLastLoginFile.readLine()) != null) {
					// The "In real life" test comes first because both markers appear on the same
					// line. "Login name: bob   In real life: Bob" yields "bob", and that user
					// applies to the following lines until the next Login name line.
					if (data.contains(inRealLife)) {
						user = data.substring(loginNameLength, data.indexOf(inRealLife)).trim();
					} else if (data.startsWith((loginName))) {
						user = data.substring(loginNameLength).trim();
					}
					if (data.startsWith(lastLogin) && data.contains(" on")) {
						// "Last login Mon Feb  7 18:00:56 on ftp" stores "Mon Feb  7 18:00:56" and
						// overwrites any earlier entry for the user.
						loginTime = data.substring(lastLoginLength, data.indexOf(" on")).trim();
						acctLastLoginMap.put(user, loginTime);
					} else if (data.startsWith(onSince) && data.contains(" on")) {
						loginTime = data.substring(onSinceLength, data.indexOf(" on")).trim();
						// An "On since" time is stored only if the user has no entry yet, so a
						// Last login line always wins.
						if (!acctLastLoginMap.containsKey(user))
							acctLastLoginMap.put(user, loginTime);
					} else if (data.startsWith(neverLoggedIn)) {
						// For never-logged-in users, the whole line is stored as the time value.
						loginTime = data;
						acctLastLoginMap.put(user, loginTime);
					}
				}

			} catch (IOException e) {
				throw new ConnectorException("Error while reading the file "+actLastLogin.getAbsolutePath()+" . " + e.getMessage(), null, e);
			} finally {
				// Closing the BufferedReader also closes the FileReader it wraps; the local copy
				// is then deleted whether or not parsing succeeded.
				try {
					if (brAcctLastLoginFile != null) {
						brAcctLastLoginFile.close();
						brAcctLastLoginFile = null;
					}
					if (actLastLogin != null && actLastLogin.exists()) {
						boolean delTempFile = actLastLogin.delete();
						if (delTempFile) {
							File tempFile = actLastLogin;
							log.debug(() -> "Temporary file: " + tempFile.getAbsolutePath() + " is deleted.");
						} else {
							File tempFile = actLastLogin;
							log.warn(() -> "Failed to delete Temporary file: " + tempFile.getAbsolutePath());
						}
					}
				} catch (IOException e) {
					File tempFile = actLastLogin;
					log.warn(() -> "Error while closing the file " + tempFile.getAbsolutePath() + " . " + e.getMessage());
				}
			}
		}
		else if(!strStatus.equals(NORECORDFOUND)) {
			throw new InvalidResponseException("Failed to read last login time of an account. Status: " + strStatus, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + command, null);
		}
		else
		{
			log.error(() -> "Failed to read last login time of an account. No output for command: " + command);
			acctLastLoginMap = null;
		}
	}

	/**
	 * Runs finger for one user and puts a "lastLogin" value into attMap. "Last login" takes
	 * precedence, then "On since", then the never-logged-in text. A failed command only logs a
	 * warning and leaves attMap unchanged.
	 */
	public void getLastLoginTime(Map<String, Object> attMap, String userName) {
		String lastLogin = "Last login ";
		String neverLoggedIn = "Never logged in.";
		String onSince = "On since ";
		int onSinceLength = onSince.length();
		int lastLoginLength = lastLogin.length();
		// Quote the user name so it is passed to the shell as a single literal argument
		String command = "finger -bfhp '" + String.valueOf(userName).replace("'", "'\\''") + "'";
		m_objSshComm.setCommand(command);
		log.debug(() -> "Command- Read last login time for the user: " + command);
		m_objSshComm.sshCommandExecute();
		// The text is taken from getResult, not from the return value of sshCommandExecute.
		String output = m_objSshComm.getResult();
		String shellStatus = m_objSshComm.getShellExecutionStatus();
		if (EXITSUCCESS.equals(shellStatus) && null!=output) {

			if (output.contains(lastLogin)) {
				output = output.substring(output.indexOf(lastLogin) + lastLoginLength);
				// The time is stored only when " on" follows at index greater than 0, so an empty
				// time field is skipped.
				if (output.indexOf(" on") > 0) {
					output = output.substring(0, output.indexOf(" on"));
					String finalOutput = output;
					log.debug(() -> "Last log time: " + finalOutput);
					attMap.put("lastLogin", output);
				}
			} else if (output.contains(onSince)) {
				output = output.substring(output.indexOf(onSince) + onSinceLength);
				if (output.indexOf(" on") > 0) {
					output = output.substring(0, output.indexOf(" on"));
					String finalOutput = output;
					log.debug(() -> "Last log time: " + finalOutput);
					attMap.put("lastLogin", output);
				}
			} else if (output.contains(neverLoggedIn)) {
				log.debug(() -> "Last log time: " + neverLoggedIn);
				// The fixed string "Never logged in." is stored rather than the output line.
				attMap.put("lastLogin", neverLoggedIn);
			}
		} else {
			String finalOutput = output;
			log.warn(() -> "Command failed. Cannot collect user's recent login time report. Status: " + shellStatus + ", Output: " + finalOutput);
		}

	}

}
