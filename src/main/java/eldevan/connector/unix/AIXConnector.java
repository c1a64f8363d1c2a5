/*
 * Reads, aggregates and adjusts AIX users and groups over SSH by parsing the one-line-per-object
 * output of lsuser and lsgroup, where each line is a name followed by space-separated field=value
 * pairs. Aggregation runs the list command once into a remote dump file, downloads it and deletes
 * the remote copy. getObjectsMap then reads one line per call into a one-record page. iterate
 * hands out a PagingIterator that asks IterateNextPage for the next page whenever the current one
 * runs out. The reader fields, localFile, the more-records flags and the shared iterator carry
 * this state between calls, and a null fr is what makes the next page request take a fresh dump.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.InvalidResponseException;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;

/**
 * Fields used here but not declared, such as m_objSshComm, config, schema, objectType, accounts,
 * groups and the status constants, come from UnixConnector.
 */
public class AIXConnector extends UnixConnector {

	/**
	 * Names of lsuser attributes: loginretries and unsuccessful_login_count feed the derived
	 * *locked* flag, and account_locked feeds *disabled*.
	 */
	protected final String ATTR_STATUS = "account_locked";
	protected final String ATTR_RETRY = "loginretries";
	protected final String ATTR_UNSUCC = "unsuccessful_login_count";

	/**
	 * gecos values may contain spaces, so they are cut out of the raw record between "gecos=" and
	 * the next "login=" rather than taken from one token.
	 */
	protected final String ATTR_GECOS = "gecos";
	protected final String ATTR_LOGIN = "login";
	/**
	 * Key of the derived attribute holding the password's last update as a Date string; it is
	 * added only when the account schema lists it.
	 */
	protected final String ATTR_LASTPASSWORDUPADATED="lastPasswordUpdated";
	
	
	/**
	 * Reader over the downloaded dump; null means no dump is open, which makes getObjectsMap run
	 * init and fetch a new one.
	 */
	private FileReader fr = null;
	/**
	 * Buffered wrapper read one line per page; it is closed and nulled once the end of the file is
	 * reached.
	 */
	private BufferedReader br = null;

	/**
	 * Set by getObjectsMap when its last call read a record; IterateNextPage fetches another page
	 * only while the flag for the current object type is true.
	 */
	private boolean m_bMoreUsers;
	private boolean m_bMoreGroups;

	/**
	 * Local copy of the aggregation dump fetched by init and deleted by deleteTempFiles.
	 */
	private java.io.File localFile = null;

	/**
	 * Current page iterator, shared with PagingIterator and replaced by IterateNextPage on each
	 * new page.
	 */
	private Iterator<Map<String, Object>> it = null;
	
	/**
	 * User name to lastupdate seconds, filled by buildPasswordLastUpdateLookup; while it holds
	 * entries, every aggregated account gets lastPasswordUpdated.
	 */
	private Map<String, String> acctLastUpdateMap = null;
	
	/**
	 * Logger instance
	 */
	private static ConnectorLogger log = ConnectorLogger.getLogger(AIXConnector.class);

	/**
	 * Both more-records flags start false, and the AIX command table is loaded here so every
	 * CommandBuilder created later is passed these defaults.
	 */
	public AIXConnector() {
		m_bMoreUsers = false;
		m_bMoreGroups = false;
		String className = getClass().getName();
		m_objSshComm = new SshCommunicator();
		loadDefaultInfo(className);
	}
	
	/**
	 * Close the connection.
	 */
	@Override
	public void close() {
		// Runs on every aggregation failure path as well as on normal close, so it must not assume
		// a dump was ever opened; deleteTempFiles tolerates a null reader and file.
		unixLogoff();  
		deleteTempFiles();
	}
	
	/**
	 * Closing br also closes the FileReader it wraps, so fr is only nulled; a null fr makes the
	 * next getObjectsMap call run init and take a fresh dump. A failed delete is only logged.
	 */
	@Override
	public void deleteTempFiles() {
		try {
			if (br != null) {
				br.close();
				br = null;
			}
			fr = null;
		} catch (IOException e) {
			log.warn(() -> "Failed to close the file " + localFile.getAbsolutePath() + " . " + e.getMessage(), e);
		}
		
		if (localFile != null) {
			if (localFile.delete()) {
				log.debug(() -> "The temporary file " + localFile.getAbsolutePath()  + " is deleted.");
			}  else {
				log.warn(() -> "Failed to delete the temporary file " + localFile.getAbsolutePath());
			}
			localFile = null;
		}
	}
	
	
	/*
	 * Called to retrieve the next page of objects from the managed source
	 * 
	 * @param filter
	 *            Ignored.
	 * 
	 * @return Iterator over the Map of user compound bean.
	 * @see eldevan.Connector#iterate(eldevan.Filter)
	 */
	@Override
	public Iterator<Map<String, Object>> IterateNextPage(Filter filter) {
		// When the last page held a record, a new one-record page is read from the dump; otherwise
		// the field it is returned unchanged and already exhausted, which ends paging. Any failure
		// logs off and deletes the dump copy through close before the exception leaves, and
		// non-connector exceptions are wrapped.
		try {
			if ("account".equals(objectType)) {
				if (m_bMoreUsers)
					it = getObjectsMap().values().iterator();
			} else if ("group".equals(objectType)) {
				if (m_bMoreGroups)
					it = getObjectsMap().values().iterator(); 
			}
		}catch (ConnectorException ce) {
			log.error(() -> "Aggregation failed for " + objectType + ". " + ce.getMessage(), ce);
			close();
			throw ce;
		}
		catch (Exception e) {
			ConnectorException ce = new ConnectorException("Aggregation failed for " + objectType + ". " + e.getMessage(), null, e);
			log.error(() -> ce.getMessage(), ce);
			close();
			throw ce;
		}
		return it;
	}

	/**
	 * Overrides the UnixConnector's iterate method as AIX aggregation logic retrieve 
	 * all the records from the file.
	 */
	@Override
	public Iterator<Map<String, Object>> iterate(Filter filter) {
		
		// Each aggregation reads a new dump: the previous one's reader and copy are released.
		deleteTempFiles();
		try {
			// The first page is copied into a list, so removals made by PagingIterator.next touch
			// the copy, not the accounts or groups map.
			it = new ArrayList<Map<String, Object>>(getObjectsMap().values()).iterator();
		} catch (ConnectorException ce) {
			log.error(() -> "Aggregation failed for " + objectType + ". " + ce.getMessage(), ce);
			close();
			throw ce;
		} catch (Exception e) {
			ConnectorException ce = new ConnectorException("Aggregation failed for " + objectType + ". " + e.getMessage(), null, e);
			log.error(() -> ce.getMessage(), ce);
			close();
			throw ce;
		}

		// Callers see records one page at a time through the PagingIterator, which pulls further
		// pages lazily.
		return new PagingIterator(it); 
	}
	
	
	/*
	 * Return a Map representing the object with the specified identity as per the Connector interface.
	 * 
	 * @param nativeIdentifier
	 *            The unique identifier for the object to return. (user name)
	 * 
	 * @return The object with specified identity.
	 * @see eldevan.Connector#read(java.lang.String)
	 */
	@Override
	public Map<String, Object> read(String nativeIdentifier) {
		
		Map<String, Object> attMap = null;
	
		String name = "";
		Boolean disabled = false;
		Boolean found_retries = false;
		Boolean found_unsuccessful = false;
		int retries = 0;
		int unsuccessful_login = 0;
		String field = null;
		String value = null;

		try
		{
			// Each read initialises the communicator and logs in before running its own command,
			// independent of any aggregation.
			m_objSshComm.init(config);
			unixLogin();
			if ("account".equals(objectType)) {
				CommandBuilder cmdObj = new CommandBuilder("read.account", config, m_defaultCommandInfo);
	
				Command cmd = cmdObj.buildCommand(nativeIdentifier);
				List<String> schemaList = getAccountSchema();
				// When respectAccountSchema is true, only attributes named in the account schema
				// are stored; identity, *locked* and *disabled* are added regardless.
				boolean respectAccountSchema = config.getBoolean("respectAccountSchema");
				
				m_objSshComm.setCommand(cmd.getCommandString());
				log.debug(() -> "Command- Read Account: " + cmd.getCommandString());
	
				m_objSshComm.sshCommandExecute();
				String output = m_objSshComm.getResult();
				String strStatus = m_objSshComm.getShellExecutionStatus();
				
				// A non-success status means a missing user only when it equals NOUSERFOUND; any
				// other failure, or success with null output, is an invalid response.
				if (!strStatus.equals(EXITSUCCESS) || output == null) {
					if (strStatus.equals(NOUSERFOUND)) {
						throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
					} else {
						throw new InvalidResponseException("Command failed. Cannot collect user's attribute information. Status: " + strStatus + ". Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
					}
				}
	        		
				attMap = new HashMap<String, Object>();
	        		
				String record = output;
				log.debug(() -> "The record is: " + record);
				String descr="";
					
				// For "bob id=201 gecos=Bob Smith login=true", descr becomes "Bob Smith": the text
				// after the six characters of "gecos=" is cut at the next "login=" and trailing
				// whitespace is removed. Without a later "login=", everything to the end of the
				// line is kept.
				int index = record.indexOf(ATTR_GECOS + "=");
				if(index != -1){
					descr=record.substring(index+6); // 6 because len of gecos=
					index = descr.indexOf(ATTR_LOGIN + "=");
					if(index != -1)
						descr = descr.substring(0, index).replaceAll("\\s+$", "");
	
					final String finalDescr = descr;
					log.debug(() -> ATTR_GECOS + " = " + finalDescr);
				}
	
				StringTokenizer st1;
				StringTokenizer st = new StringTokenizer(record, " ");
				try {
					// The user name comes first in the lsuser line, before the field=value pairs.
					name = st.nextToken(); // 1st field is user
				} catch (NoSuchElementException e) {
					throw new InvalidResponseException("Response parsing failed. No more tokens in the tokenizer. " + e.getMessage(), null, e);
				}
	
				final String finalName = name;
				
				log.debug(() -> "Processing User = " + finalName);
	
				retries = 0;
				unsuccessful_login = 0;
				found_retries = false;
				found_unsuccessful = false;
	
				attMap.clear();
				attMap.put(schema.getIdentityAttribute(), name);
	
				while (st.hasMoreTokens() && st.hasMoreElements()) {
					// Only the text up to the next '=' becomes the value. A token without '=',
					// such as "Smith" from a gecos with a space, throws on the second nextToken
					// and is skipped.
					st1 = new StringTokenizer(st.nextToken(), "=");
					field = "";
					value = "";
					if (st1.hasMoreTokens()) {
						try {
							field = st1.nextToken();
							value = st1.nextToken();
						} catch (NoSuchElementException e) {
							//Log an error. Do not return.
							final String finalField = field;
							log.debug(() -> "Value null for Attribute = " + finalField);
							continue;
						}
						// The single-token gecos value would hold only its first word, so the full
						// descr replaces it.
						if (field.matches(ATTR_GECOS))
							value = descr;
						if (field.matches(ATTR_RETRY) && value != null) {
							// A non-numeric loginretries or unsuccessful_login_count makes
							// parseInt throw, which the outer catch turns into a
							// ConnectorException.
							retries = Integer.parseInt(value);
							found_retries = true;
						}
						if (field.matches(ATTR_UNSUCC) && value != null) {
							unsuccessful_login = Integer.parseInt(value);
							found_unsuccessful = true;
						}
						final String finalField = field;
						final String finalValue = value;
						log.debug(() -> "Attribute = " + finalField + ". Value = " + finalValue);
						if(respectAccountSchema){
							if(!Util.isEmpty(schemaList) && schemaList.contains(field)){
								buildAttributeMap(field, value, attMap);
							}
						} else {
							buildAttributeMap(field, value, attMap);
						}
	
						// Only the exact lowercase value "true" marks the account disabled.
						if (field.equals(ATTR_STATUS) && value.equals("true")) {
							disabled = true;
						}
	
						if (field.equals(ATTR_STATUS)) {
							log.debug(() -> "Field '" + ATTR_STATUS + "' retreived with value '" + finalValue + "'");
						}
					}
				} // while(st.hasMoreTokens())
	
				// *locked* is set only when both counters were present. With loginretries=3, a
				// count of 2 gives false and a count of 3 gives true; loginretries=0 always gives
				// false.
				if (found_retries && found_unsuccessful) {
					if (retries == 0 || unsuccessful_login < retries) {
						attMap.put("*locked*", false);
					} else {
						attMap.put("*locked*", true);
					}
				}
	
				attMap.put("*disabled*", disabled);
	
				// The last update needs a separate lsuser call here; a missing value is stored as
				// a single space, a non-numeric one as null.
				if(null != schemaList && schemaList.contains(ATTR_LASTPASSWORDUPADATED)){
					String lastUpdate = getPasswordLastUpdateInfo(nativeIdentifier);
					lastUpdate = Util.isNotNullOrEmpty(lastUpdate) ? convertUnixDateToString(lastUpdate) : " ";
					
					attMap.put(ATTR_LASTPASSWORDUPADATED, lastUpdate);
				}
				
				
			} else if ("group".equals(objectType)) {
				// readGroup throws ObjectNotFoundException itself when lsgroup reports no such
				// group.
				attMap = readGroup(nativeIdentifier);
				
			}
			// attMap is still null here only for an object type other than account or group.
			if(attMap == null){
				throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
			}
		}
		catch (ConnectorException ce) {
			log.error(() -> "Failed to read the " + objectType + " : " + nativeIdentifier + ". " + ce.getMessage(), ce);
			throw ce;
		}
		catch (Exception e) {
			ConnectorException ce = new ConnectorException("Failed to read the " + objectType + " : " + nativeIdentifier + ". " + e.getMessage(), null, e);
			log.error(() -> ce.getMessage(), ce);
			throw ce;
		}

		return attMap;
	}
	
	/**
	 * Side effect: sets the shared schema field to the account schema, whose identity attribute
	 * the account parsing then uses. Returns null when no account schema is configured.
	 */
	private List<String> getAccountSchema(){
		schema = config.getSchema("account");
		List<String> schemaList = null;
		
		if(schema != null){
			schemaList = schema.getAttributeNames();
		}
		return schemaList;
	}
	
	/**
	 * A comma-separated value becomes a list, so groups=staff,system gives [staff, system]; any
	 * other value is stored as a String.
	 */
	private void buildAttributeMap(String field, String value,  Map<String, Object> attMap){
		if (value.contains(",")){
			List<String> pList = Arrays.asList(value.split(","));
			attMap.put(field, pList);
		} else{
			attMap.put(field, value);
		}
	}
	
	/*
	 * Return the old value of the given filed.
	 * 
	 * @param userName
	 *         Account(User) ID or Group(Name)
	 * 
	 * @param key
	 *         Attribute name
	 * 
	 * @param account
	 *        Boolean, True if Account, False if Group
	 * 
	 * @return Old Value of the key
	 * 
	 */
	@Override
	public String getOldAccountAttributeValue(String userName,  String key, Boolean account){
		
		// Runs lsuser -a or lsgroup -a for the single key and returns the text between the first
		// and second '='. For "bob home=/home/bob" the result is "/home/bob". Output with no '='
		// gives null after a warning, and a failed command throws InvalidResponseException.
		CommandBuilder cmdObj = null;
		if(account){
			cmdObj = new CommandBuilder("get.oldaccountval", config, m_defaultCommandInfo);
		}else{
			cmdObj = new CommandBuilder("get.oldgroupval", config, m_defaultCommandInfo);	
		}
	
		Command cmd = cmdObj.buildCommand(userName,null,key );
		
		m_objSshComm.setCommand(cmd.getCommandString());
		log.debug(() -> "Command- Read Old Value: " + cmd.getCommandString());
		
		m_objSshComm.sshCommandExecute();
		String output = m_objSshComm.getResult();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		
		if (strStatus.equals(EXITSUCCESS) && output != null) {
			String token = "=";
			StringTokenizer st= new StringTokenizer(output,token );
			String temp;
			
			try {
				 temp =st.nextToken();
				 if( temp != null){
					 temp =st.nextToken();
					
				 }// getting the value
			} catch (NoSuchElementException e) {
				log.warn(() -> "Response parsing failed. No more tokens in the tokenizer." + e.getMessage());
				return null;
			}
			if(temp != null){
				return temp;
			}			
		} else {
			
			throw new InvalidResponseException("Command failed. Cannot collect user's membership (secondary)."
					+ "Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);

		}		
		return null;
	}

	/*
	 * set password to be permanent first checks for password flags, if flags
	 * are added then those are removed.
	 * 
	 * @param userName The user whose password flags are updated.
	 */
	@Override
	public void setPasswordPermanentMode(String userName) {

		
		// Reads the user's pwdadm flags, removes ADMCHG from them and writes the rest back; a
		// successful query with no flags line, or flags without ADMCHG, changes nothing.
		String command = "pwdadm -q ";
		// The user name is single-quoted so the remote shell sees it as one argument.
		command = command + quoteShellArg(userName);
		m_objSshComm.setCommand(command);
		final String finalCommand = command;
		log.debug(() -> "Command - Read Old Value pwdadm flags: " + finalCommand);
		String res = m_objSshComm.sshCommandExecute();
		String output = m_objSshComm.getResult();
		String strStatus = m_objSshComm.getShellExecutionStatus();

		// Success without a flags line falls to the else branch below, which throws only on a
		// failed status.
		if (strStatus.equals(EXITSUCCESS) && output != null && output.indexOf("flags") != -1) {
			// The second run keeps only the value after '=' on the flags line.
			command = command + " | grep \"flags\" | awk -F \"=\" '{print $2}'";
			m_objSshComm.setCommand(command);
			final String finalFlagsCommand = command;
			log.debug(() -> "Command - Read Old Value pwdadm flags: " + finalFlagsCommand);
			res = m_objSshComm.sshCommandExecute();
			output = m_objSshComm.getResult();
			strStatus = m_objSshComm.getShellExecutionStatus();
			if (strStatus.equals(EXITSUCCESS) && output != null) {
				// Anything up to and including the first single quote is dropped before the flags
				// are parsed.
				if (output.contains("\'") && output.indexOf("\'") < output.length()) {
					output = output.substring(output.indexOf("\'") + 1).trim();
				}
				// Literal backslash-r and backslash-n sequences are stripped from the flags text.
				if (output.contains("\\n") || output.contains("\\r")) {
					output = output.replace("\\r", "").replace("\\n", "").trim();
				}
				final String flags = output;
				String commandOpt = "";

				String val = "";
				String retVal = "";
				if (output.indexOf("ADMCHG") != -1) {
					// When ADMCHG is the only flag, pwdadm -c clears all flags.
					if (output.compareTo("ADMCHG") == 0) {
						commandOpt = "pwdadm -c " + quoteShellArg(userName);
					} else {
						// Otherwise the remaining flags are rebuilt for pwdadm -f. For
						// "ADMCHG,NOCHECK" the tokens are "ADMCHG" and "NOCHECK", the first is
						// dropped, and the command becomes pwdadm -f NOCHECK 'bob'.
						commandOpt = "pwdadm -f";
						StringTokenizer st = new StringTokenizer(flags,",");
						Boolean first = true;
						try {
							val = st.nextToken();
						} catch (NoSuchElementException e) {
							//Log an error. Do not return.
							log.warn(() -> "Value null for attribute: " + flags);
						}
						try {
							// The loop ends only when nextToken throws NoSuchElementException,
							// which the catch below treats as the normal exit.
							do {
								// Any token containing ADMCHG is left out; the rest are trimmed
								// and joined with commas.
								if (val != null && !val.contains("ADMCHG")) {
									if (!first) {
										retVal = retVal + ",";
									}
									retVal = retVal + val.trim();
									first = false;
								}
								val = st.nextToken();
							} while (val != null);
						} catch (NoSuchElementException e) {
							log.debug(() -> "Completed iterating list of attribute values.");
							
							final String finalRetVal = retVal;
							log.debug(() -> "Final attribute value: " + finalRetVal);
						}
						commandOpt = commandOpt + " " + retVal + " " + quoteShellArg(userName);
					}
					// Runs the pwdadm -c or -f command; a failed status throws
					// InvalidResponseException.
					m_objSshComm.setCommand(commandOpt);
					
					final String finalCommandOpt= commandOpt;
					log.debug(() -> "Command - update pwdadm flags: " + finalCommandOpt);
					res = m_objSshComm.sshCommandExecute();
					output = m_objSshComm.getResult();
					strStatus = m_objSshComm.getShellExecutionStatus();
					if (strStatus.equals(EXITSUCCESS) && output != null) {
						log.debug(() -> "Successfully updated pwdadm flags.");
					} else {
						throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + commandOpt, null);
					}

				}

			} else {
				throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + command, null);
			}

		} else {
			if (!strStatus.equals(EXITSUCCESS)) {
				throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + command, null);
			} 
		}

	}

	/*
	 * Wraps a value in single quotes so the remote shell passes it as one literal argument.
	 */
	private String quoteShellArg(String arg) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so O'Neil turns into
		// 'O'\''Neil'. A null argument becomes 'null' through String.valueOf.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * @see eldevan.connector.unix.UnixConnector#loadDefaultInfo(String)
	 */
	@Override
	protected void loadDefaultInfo(String className) {
	    // Fills the inherited m_defaultCommandInfo with command texts under commandNames and
	    // per-command flag and exit-status maps under commandInfo.
	    m_defaultCommandInfo.put("commandNames", loadDefaultCommandName(className));
	    m_defaultCommandInfo.put("commandInfo", loadDefaultCommandInfo(className));
	}


	/*
	 * Return a Map holding the next account or group record read from the
	 * aggregation dump file.
	 * 
	 */
	private Map<String, Map<String, Object>> getObjectsMap() {
		String record = "";
		String name = "";
		String field = null;
		String value = null;
		Boolean disabled = false;
		Boolean found_retries = false;
		Boolean found_unsuccessful = false;
		int retries = 0;
		int unsuccessful_login = 0;
		String descr="";

		// Both flags are cleared first so they report only whether this call read a record.
		m_bMoreUsers = false;
		m_bMoreGroups = false;
		boolean respectAccountSchema = config.getBoolean("respectAccountSchema");

		if ("account".equals(objectType)) {
			schema = config.getSchema("account");
			List<String> schemaList = getAccountSchema();
	
			// A null reader means no dump is open: init logs in, runs the aggregation command into
			// a remote dump, downloads it into localFile and builds the optional lookups.
			if (fr == null) {
				init(objectType);
				if (localFile != null) {
					try {
						fr = new FileReader(localFile.getAbsolutePath());
					} catch (FileNotFoundException e) {
						throw new ConnectorException("File " + localFile.getAbsolutePath() + " not found. " + e.getMessage() , null, e);			
					}
				}
	
				if (fr == null) {
					throw new ConnectorException("Cannot open the file " + localFile.getAbsolutePath() + " .", null, null);
				}
			}
	
			if (br == null)
				br = new BufferedReader(fr);
	
			// accounts is cleared on every call, so the returned map holds at most the one record
			// read now, or nothing at end of file.
			accounts.clear();
	
			StringTokenizer st1;
			Map<String, Object> attMap = new HashMap<String, Object>();
	
			try {
				String s;
				// Each line of the lsuser dump is one account, and each call consumes exactly one
				// line.
				if ((s = br.readLine()) != null) {
	
					record = s;
	
					log.debug(() -> "The record is: " + s);
					
					descr="";
					
					int index = record.indexOf(ATTR_GECOS + "=");
					if(index != -1){
						descr=record.substring(index+6); // 6 because len of gecos=
						index = descr.indexOf(ATTR_LOGIN + "=");
						if(index != -1)
							descr = descr.substring(0, index).replaceAll("\\s+$", "");
	
						final String finalDescr = descr;
						log.debug(() -> ATTR_GECOS + "=" + finalDescr);
					}
	
					StringTokenizer st = new StringTokenizer(record, " ");
					name = st.nextToken(); // 1st field is user
	
					final String finalName = name;
					log.debug(() -> "Processing User= " + finalName);
	
					retries = 0;
					unsuccessful_login = 0;
					found_retries = false;
					found_unsuccessful = false;
	
					attMap.clear();
					attMap.put(schema.getIdentityAttribute(), name);
					
					List<String> accountSchemaAttributes = schema.getAttributeNames();
					
					// Sudo rules are looked up under the user's name when the account schema lists
					// sudoCommands.
					if(accountSchemaAttributes.contains("sudoCommands")) {
						populateSudoCommands(name, attMap);
					}
					
					while (st.hasMoreTokens() && st.hasMoreElements()) {
						// Parsing follows read: tokens without '=' are skipped, gecos takes descr,
						// and buildAttributeMap splits comma values into lists.
						st1 = new StringTokenizer(st.nextToken(), "=");
						if (st1.hasMoreTokens()) {
							try {
								field = st1.nextToken();
								value = st1.nextToken();
							} catch (NoSuchElementException e) {
								//log an error do not return
								final String finalField = field;
								log.warn(() -> "Value null for Attribute = " + finalField);
								continue;
							}
							if (field.compareTo(ATTR_GECOS) == 0)
								value = descr;
	
							final String finalField = field;
							final String finalvalue = value;
							log.debug(() -> "Attribute=" + finalField + ". Value = " + finalvalue);
	
							if(respectAccountSchema){
								if(!Util.isEmpty(schemaList) && schemaList.contains(field)){
									buildAttributeMap(field, value, attMap);
								}	
							} else {
								buildAttributeMap(field, value, attMap);
							}
	
							if (field.matches(ATTR_RETRY) && value != null) {
								retries = Integer.parseInt(value);
								found_retries = true;
							}
	
							if (field.matches(ATTR_UNSUCC) && value != null) {
								unsuccessful_login = Integer.parseInt(value);
								found_unsuccessful = true;
							}
	
							// disabled is local to this call, so it reflects only the record read
							// now.
							if (field.equals(ATTR_STATUS) && value.equals("true")) {
								disabled = true;
							}
	
							if (field.equals(ATTR_STATUS)) {
								log.debug(() -> "Field '"+ ATTR_STATUS +"' retreived with value '" + finalvalue + "'");
							}
	
						}
	
					} // while(st.hasMoreTokens())
	
					if (found_retries && found_unsuccessful) {
						if (retries == 0 || unsuccessful_login < retries) {
							attMap.put("*locked*", false);
						} else {
							attMap.put("*locked*", true);
						}
					}
	
					attMap.put("*disabled*", disabled);
					
					
	
					// Accounts missing from the lookup get a single space; the lookup is consulted
					// only when it holds entries.
					if(!Util.isEmpty(acctLastUpdateMap)){
						String lastUpdate = acctLastUpdateMap.containsKey(name) ? convertUnixDateToString(acctLastUpdateMap.get(name)) : " ";
						attMap.put(ATTR_LASTPASSWORDUPADATED, lastUpdate);
					}
					
					// Setting the flag tells IterateNextPage to request another page.
					m_bMoreUsers = true;
					accounts.put(name, attMap);
				}
	
				// At end of file the reader is closed and nulled but fr stays set, so no new dump
				// is fetched until deleteTempFiles clears it.
				if (s == null)
					if (br != null) {
						br.close();
						br = null;
					}
			} catch (IOException e) {
				throw new ConnectorException("Read failed for the file " + localFile.getAbsolutePath() + " . " + e.getMessage(), null, e);
			}
	
	
			return accounts;
		} else if ("group".equals(objectType)) {
			// The group branch opens the dump the same way as the account branch.
			if (fr == null) {
				init(getObjectType());
				if (localFile != null) {
					try {
						fr = new FileReader(localFile.getAbsolutePath());
					} catch (FileNotFoundException e) {
						throw new ConnectorException("File " + localFile.getAbsolutePath() + " not found. " + e.getMessage() , null, e);
					}
				}
	
				if (fr == null) {
					throw new ConnectorException("Cannot open the file " + localFile.getAbsolutePath() + " .", null, null);
				}
			}
	
			if (br == null)
				br = new BufferedReader(fr);
	
			// groups is cleared on every call, so each page holds at most one group.
			groups.clear();
			Map<String, Object> attMap = new HashMap<String, Object>();
	
			String s;
			
			try {
				s = br.readLine();
			} catch (IOException e1) {
				throw new ConnectorException("Read failed for the file " + e1.getMessage() + " .", null, e1);
			}
			
			if (s != null) {
				
				record = s;
	
				log.debug(() -> "The record is: " + s);
				
				
				StringTokenizer st = new StringTokenizer(record, " ");
				name = st.nextToken(); // 1st field is group
	
				final String finalName = name;
				log.debug(() -> "Processing Group = " + finalName);
	
				attMap.clear();
				attMap.put(schema.getIdentityAttribute(), name);
				
				List<String> groupSchemaAttributes = schema.getAttributeNames();
				
				if(groupSchemaAttributes.contains("sudoCommands")) {
					// Group sudo rules are looked up with a % prefix, the sudoers notation for
					// groups.
					populateSudoCommands("%" + name, attMap);
				}
				
				while (st.hasMoreTokens() && st.hasMoreElements()) {
					StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
					if (st1.hasMoreTokens()) {
						try {
							field = st1.nextToken();
							value = st1.nextToken();
						} catch (NoSuchElementException e) {
							//Log an error. Do not return.
							final String finalField = field;
							log.warn(() -> "Value null for Attribute = " + finalField);
						    continue;
						}
						final String finalField = field;
						final String finalValue = value;
						log.debug(() -> "Attribute = " + finalField + ". Value = " + finalValue);
	
						// Groups keep every attribute: respectAccountSchema does not apply here,
						// and comma values become lists.
						if (value.contains(",")){
							List<String> pList = Arrays.asList(value.split(","));
							attMap.put(field, pList);
						} else{
							attMap.put(field, value);
						}
	
					}
	
				}
	
				m_bMoreGroups = true;
				groups.put(name, attMap);
			}
	
			// A close failure at end of file is only logged, since the page has already been read.
			try {
				if (s == null)
					if (br != null) {
						br.close();
						br = null;
					}
			} catch (IOException e) {
				log.warn(() -> "Cannot close the file " + localFile.getAbsolutePath() + " . " + e.getMessage());
				//Log an exception and continue.
			}

			return groups;
		}
		
		// Other object types get the accounts map back untouched, without reading anything.
		return accounts;
	}

	private void init(String entityType) {
		
		// Logs in and runs aggregate.account or aggregate.group with output redirected to the
		// remote dump file. A non-success status throws InvalidResponseException, and any other
		// entity type throws ConnectorException.
		m_objSshComm.init(config);
		unixLogin();
		String aggregationCommand = "";
		Command cmd = null;
		if ("account".equals(entityType)) {
			aggregationCommand = "aggregate.account";
			CommandBuilder cmdObj = new CommandBuilder(aggregationCommand, config, m_defaultCommandInfo);
			cmd = cmdObj.buildCommand();
			m_objSshComm.setCommand(cmd.getCommandString() + " > " + UNIX_ACCOUNT_DUMP_FILE);
		} else if ("group".equals(entityType)){
			aggregationCommand = "aggregate.group";
			CommandBuilder cmdObj = new CommandBuilder(aggregationCommand, config, m_defaultCommandInfo);
			cmd = cmdObj.buildCommand();
			m_objSshComm.setCommand(cmd.getCommandString() +  " > " + UNIX_GROUP_DUMP_FILE);
		} else {
			throw new ConnectorException("Invalid object type " +  entityType, null, null);
		}
		
		final Command finalCmd = cmd;
		log.debug(() -> "Command - " + entityType + " aggregation: " + finalCmd.getCommandString());
		String strResult = m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		
		if (!strStatus.matches(EXITSUCCESS)) {
			throw new InvalidResponseException("Command failed. Status: " + strStatus + " , Output: " + strResult, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + cmd.getCommandString(), null);
		} 
		
		String aggregateFileName ="";
		if ("account".equals(entityType))
			aggregateFileName = UNIX_ACCOUNT_DUMP_FILE;
		else if ("group".equals(entityType)) 
			aggregateFileName = UNIX_GROUP_DUMP_FILE;
		
		// The dump is downloaded into localFile and then removed on the host, so only the local
		// copy remains for getObjectsMap to read.
		localFile = m_objSshComm.getFile(aggregateFileName);
		
		removeFile(aggregateFileName);
		
		// The last-update lookup is built only when the account schema lists lastPasswordUpdated.
		if ("account".equals(entityType)) {
			schema = config.getSchema("account");
			
			if(schema != null){
				List<String> schemaList = schema.getAttributeNames();
				if(schemaList != null && schemaList.contains(ATTR_LASTPASSWORDUPADATED)){
					buildPasswordLastUpdateLookup();
				}
			}
		}
		// The sudoers cache is built once per aggregation if either configured schema lists
		// sudoCommands.
		Schema accSchema = config.getSchema("account");
		Schema grpSchema = config.getSchema("group");
		
		if((accSchema != null && accSchema.getAttributeNames().contains("sudoCommands")) || (grpSchema != null && grpSchema.getAttributeNames().contains("sudoCommands"))) {
			initSudoCommandCache();
		}
		
		
	}
	
	private String getPasswordLastUpdateInfo(String nativeIdentifier){
		// Expects exactly two space-separated parts, the second of the form lastupdate=seconds, so
		// "bob lastupdate=86400" yields "86400". Any other shape, such as a user with no
		// lastupdate, returns null, and a failed command only logs a warning.
		CommandBuilder cmdObj = new CommandBuilder("password.lastupdate", config, m_defaultCommandInfo);
		Command cmd = cmdObj.buildCommand(nativeIdentifier);
		m_objSshComm.setCommand(cmd.getCommandString());
		String strResult = m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		if(EXITSUCCESS.matches(strStatus)){
			String[] fields = strResult.split(" ");
			if(fields!=null && fields.length == 2){
				String lastUpdateInfo = fields[1];
				String[] lastUpdatefields = lastUpdateInfo.split("=");
				if(lastUpdatefields != null && lastUpdatefields.length == 2){
					return lastUpdatefields[1].trim();
				}
			}
		} else {
			log.warn(() -> "Command failed. Cannot collect user's last password change information. " + "Status: " + strStatus + " , Output: " + strResult);
		}
		return null;
		
	}
	
	/*
	 * Builds a map with key = user and value = last password update time,
	 * then deletes the local temp file.
	 */
	private void buildPasswordLastUpdateLookup(){
		CommandBuilder cmdObj = new CommandBuilder("password.lastupdate", config, m_defaultCommandInfo);
		Command cmd = cmdObj.buildCommand();
		// Runs the same lastupdate query for ALL users into a remote dump, then downloads it and
		// removes the remote copy.
		m_objSshComm.setCommand(cmd.getCommandString() + " ALL > " + UNIX_LASTUPDATE_DUMP_FILE);
		
		log.debug(() -> "Command - Password Last Update: " + cmd.getCommandString());
		m_objSshComm.sshCommandExecute();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		
		if (EXITSUCCESS.equals(strStatus)){
			log.debug(() -> "Command to find last login successful. Output dumped into file:" + UNIX_LASTUPDATE_DUMP_FILE);
			java.io.File actLastUpdate = m_objSshComm.getFile(UNIX_LASTUPDATE_DUMP_FILE);
			
			removeFile(UNIX_LASTUPDATE_DUMP_FILE);
			// An empty download only warns and leaves acctLastUpdateMap as it was.
			if((actLastUpdate != null) && (actLastUpdate.length() == 0)){
				log.warn(() -> "No records fetched for last update.");
			} else {
				
				String data = null;
				BufferedReader brAcctLastUpdateFile = null;
				FileReader fileReader = null;
				
				try {
					fileReader = new FileReader(actLastUpdate);
					brAcctLastUpdateFile = new BufferedReader(fileReader);
				} catch (FileNotFoundException e) {
					throw new ConnectorException("File " + actLastUpdate.getAbsolutePath() + " not found. " + e.getMessage(), null, e);
				}
				
				// A fresh map replaces any lookup from an earlier aggregation.
				acctLastUpdateMap = new HashMap<String, String>();
				try{
			  
					while ((data = brAcctLastUpdateFile.readLine()) != null) {
						String[] fields = data.split(" ");
						// Same two-part rule as getPasswordLastUpdateInfo; lines of other shapes
						// are skipped, so those users get no entry.
						if(fields != null && fields.length ==2){
							String lastUpdateInfo = fields[1];
							String[] lastUpdatefields = lastUpdateInfo.split("=");
							if(lastUpdatefields != null && lastUpdatefields.length == 2){
								acctLastUpdateMap.put(fields[0].trim(), lastUpdatefields[1].trim());
							} 
						}  else {
							log.warn(() -> "Username or LastUpdate is null. Record is ignored.");
						}
					}
					
				} catch (IOException e) {
					throw new ConnectorException("Error while reading the file " + actLastUpdate.getAbsolutePath() + " . " + e.getMessage(), null, e);
				} finally {
					// The local copy is closed and deleted whether or not reading succeeded.
					try {
						if (brAcctLastUpdateFile != null) {
							brAcctLastUpdateFile.close();
							brAcctLastUpdateFile = null;
						}
						
						
						if ((actLastUpdate != null) && (actLastUpdate.exists())) {
							if (actLastUpdate.delete()) {
								log.debug(() -> "Temporary file: " + actLastUpdate.getAbsolutePath() + " is deleted.");
							} else {
								log.warn(() -> "Failed to delete Temporary file: " + actLastUpdate.getAbsolutePath());
							}			
						}
					}  catch (IOException e) {
						log.warn(() -> "Error while closing the file " + actLastUpdate.getAbsolutePath() + " . " + e.getMessage(), e);
					}	
				}		
			}
		} else {
			log.warn(() -> "Command failed. Cannot collect user's last password change information. Status: " + strStatus + ".");

		}
		
	}
	private String convertUnixDateToString(String unixDate){
		// Multiplies seconds by 1000 for the Date constructor's milliseconds, so 86400 becomes one
		// day after the epoch, printed by Date.toString in the JVM's default time zone. Null or
		// empty input and non-numeric text return null.
		if(Util.isNotNullOrEmpty(unixDate)){
			try { 
				java.util.Date timeStamp = new java.util.Date(Long.parseLong(unixDate) * 1000);
				return timeStamp.toString();
			} catch (Exception ex){
				log.warn(() -> "Failed to convert unix timestamp into java date", ex);
				return null;
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> readGroup(String nativeIdentifier) {
		
		Map<String, Object> attMap = null;
		
		// Runs lsgroup for one group and parses its line as the name followed by field=value
		// pairs, with comma values becoming lists.
		CommandBuilder cmdObj = new CommandBuilder(UNIX_GET_GROUP,config, m_defaultCommandInfo);
		Command cmd = null;
		String command = null;
		String token = "=";
    	if(cmdObj != null) {
    		cmd = cmdObj.buildCommand(nativeIdentifier);
    		if(cmd != null) {
    			command = cmd.getCommandString();
    		}
    		
    	}
    	m_objSshComm.setCommand(command);
    	String strResult = m_objSshComm.sshCommandExecute();
    	String output = m_objSshComm.getResult();
		String strStatus = m_objSshComm.getShellExecutionStatus();
		StringTokenizer st = null;
		// Parsing uses strResult, the string returned by sshCommandExecute, while output only has
		// to be non-null; a null strResult on success is treated as a missing group.
		if (strStatus.equals(EXITSUCCESS) && output != null) {
			if (strResult != null) {
				final String record = strResult;
				log.debug(() -> "The record is: " + record);
				attMap = new HashMap<String, Object>();
				st = new StringTokenizer(record, " ");
				
				if (st != null) {
					String name = "";
					
					try {
						name = st.nextToken(); // 1st field is group
					} catch (NoSuchElementException e) {
						throw new InvalidResponseException("Response parsing failed. No more tokens in the tokenizer. " + e.getMessage(), null, e);
					}
					attMap.put(schema.getIdentityAttribute(), name);
					while (st.hasMoreTokens() && st.hasMoreElements()) {
						// Only the text up to the next '=' is the value; tokens without '=' are
						// logged and skipped.
						StringTokenizer token1 = new StringTokenizer(st.nextToken(), token);
						String field = null;
						String value = null;
						if (token1 != null) {
							if (token1.hasMoreTokens()) {
								try {
									field = token1.nextToken();
									value = token1.nextToken();
								} catch (NoSuchElementException e) {
									//log an error do not return
									final String finalField = field;
									log.debug(() -> "Value null for Attribute = " + finalField);
									continue;
								}
								final String finalField = field;
								final String finalValue = value;
								log.debug(() -> "Attribute = " + finalField + ". Value = " + finalValue);
							} 
							if (value.contains(",")){
								List<String> pList = Arrays.asList(value.split(","));
								attMap.put(field, pList);
							} else{
								attMap.put(field, value);
							}
							
						} 
					}
				}
				return attMap;
			} else {
				throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
			}
		}  else {
			// A failure means a missing group only when the status equals NOGROUPFOUND.
			if (strStatus.equals(NOGROUPFOUND)) {
					
					throw new ObjectNotFoundException("An object named '" + nativeIdentifier + "' was not found.", null, null);
			} else {
					throw new InvalidResponseException("Command failed. Cannot collect group's attribute information. Status: " + strStatus + ". Output: " + output, "Make sure standalone command works with the UNIX terminal. The standalone command is - " + command, null);
			}
		}
		
	}
	
	private Map<String, Object> copy(Map<String, Object> obj) {
		return null != obj ? new HashMap<String, Object>(obj) : null;
	}
	
	
	private Map<String, String> loadDefaultCommandName(String className) {
		
	    // Maps each logical operation key passed to CommandBuilder, such as read.account, to its
	    // AIX command text.
	    Map<String, String> commandNameMap = new HashMap<String, String>();
	    
	    commandNameMap.put("testconnection","echo 'TestConnection'");
		
	    commandNameMap.put("aggregate.account", "lsuser -R files ALL");
		commandNameMap.put("aggregate.group", "lsgroup -R files ALL");
		
		commandNameMap.put("create.account", "mkuser");
		commandNameMap.put("create.group", "mkgroup");
		
		commandNameMap.put("modify.account", "chuser");
		commandNameMap.put("modify.group", "chgroup");
		
		commandNameMap.put("delete.account", "userdel");
		commandNameMap.put("read.account", "lsuser");

		commandNameMap.put("delete.group", "rmgroup");
		// The enable and disable commands below set account_locked, which read turns into
		// *disabled*. Unlock resets unsuccessful_login_count to 0, which gives *locked* false on
		// the next read when loginretries is also reported.
		commandNameMap.put("change.password", "passwd");
		
		//Enable User
		commandNameMap.put("enable.account", "chuser account_locked=false");
		
		//Disable User
		commandNameMap.put("disable.account", "chuser account_locked=true");
		
		//Unlock User
		commandNameMap.put("unlock.account", "chuser unsuccessful_login_count=0");
		commandNameMap.put("get.oldaccountval", "lsuser -a");
		commandNameMap.put("get.oldgroupval", "lsgroup -a");
		// The leading backslash makes the shell run rm itself rather than any alias of it.
		commandNameMap.put("remove.remotefile","\\rm -f");
		commandNameMap.put(
				UNIX_GET_GROUP,
				"lsgroup");
		commandNameMap.put("remove.account.permission",
				"chmod u-");
		commandNameMap.put("remove.group.permission",
				"chmod g-");
		// read uses this command with a user name, and buildPasswordLastUpdateLookup uses it with
		// ALL appended.
		commandNameMap.put("password.lastupdate", "lsuser -a lastupdate");
		
		// Prints the lines of /etc/sudoers that start with a character other than '#', dropping
		// comments and empty lines.
		commandNameMap.put("sudoUserCommand", "awk '/^[^#]/' /etc/sudoers");
		return commandNameMap;
		
		
		
	}
	
	private Map<String, Object> loadDefaultCommandInfo(String className) {
		// Each entry is keyed by a command text from loadDefaultCommandName and holds a flags map
		// and an exit-status map; only userdel, the two chmod forms and the test echo have
		// entries.
		Map<String, Object> defaultcommandInfo = new HashMap<String, Object>();
		Map<String, String> flagsMap = new HashMap<String, String>();
		Map<String, String> exitStsMap = new HashMap<String, String>();
		Map<String, Object> commandInfoTypes = new HashMap<String, Object>();
	
		// removehome maps to userdel's -r option.
		flagsMap.put("removehome", "-r");
		commandInfoTypes.put("flags", flagsMap);
		commandInfoTypes.put("exitsts", exitStsMap);
		defaultcommandInfo.put("userdel", commandInfoTypes);
		Map<String, String> flagsMap1 = new HashMap<String, String>();
		Map<String, String> exitStsMap1 = new HashMap<String, String>();
		Map<String, Object> commandInfoTypes1 = new HashMap<String, Object>();
		// Permission names map to the chmod letters that follow u- or g-.
		flagsMap1.put("read", "r");
		flagsMap1.put("write", "w");
		flagsMap1.put("execute", "x");
		commandInfoTypes1.put("flags", flagsMap1);
		commandInfoTypes1.put("exitsts", exitStsMap1);
		defaultcommandInfo.put("chmod u-", commandInfoTypes1);

		Map<String, String> flagsMap2 = new HashMap<String, String>();
		Map<String, String> exitStsMap2 = new HashMap<String, String>();
		Map<String, Object> commandInfoTypes2 = new HashMap<String, Object>();
		flagsMap2.put("read", "r");
		flagsMap2.put("write", "w");
		flagsMap2.put("execute", "x");
		commandInfoTypes2.put("flags", flagsMap2);
		commandInfoTypes2.put("exitsts", exitStsMap2);
		defaultcommandInfo.put("chmod g-", commandInfoTypes2);
		Map<String, String> flagsMap3 = new HashMap<String, String>();
		Map<String, String> exitStsMap3 = new HashMap<String, String>();
		Map<String, Object> commandInfoTypes3 = new HashMap<String, Object>();
		// The test echo counts as successful when its output is TestConnection.
		exitStsMap3.put("Success","TestConnection");
		commandInfoTypes3.put("flags", flagsMap3);
		commandInfoTypes3.put("exitsts", exitStsMap3);
		defaultcommandInfo.put("echo 'TestConnection'", commandInfoTypes3);

		
		return defaultcommandInfo;
	}
	
	
	
	/**
	 * Works on the outer field it rather than a copy of its own, so IterateNextPage can swap in
	 * each new page.
	 */
	private class PagingIterator implements Iterator<Map<String,Object>> {
        private Iterator<Map<String,Object>>itc ;
        private Map<String,Object>obj;

        public PagingIterator(Iterator<Map<String,Object>> iterator) {
            itc = it;
        }

        @Override
        public boolean hasNext() {
            // When the current page is used up, the next page is requested; getting back an
            // exhausted iterator means the dump is finished.
            if (!it.hasNext()){
                it = IterateNextPage(null);
                boolean hasNext = it.hasNext();
                return hasNext;
            }
            return it.hasNext();
        }

        @Override
        public Map<String,Object> next() {
            // Each record is removed from its page right after it is taken, so a page's collection
            // empties as it is consumed.
            obj = it.next();
            if (obj != null)
                this.remove();
            return obj;
        }

        @Override
        public void remove() {
            it.remove();
        }
    }
}
