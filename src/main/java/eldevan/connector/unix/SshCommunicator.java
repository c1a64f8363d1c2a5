package eldevan.connector.unix;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectionFailedException;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.InvalidConfigurationException;

/**
 * The connector's SSH shell, on JSch. One SSH session with one interactive shell whose prompt is
 * set to a fixed text; every command is sent to that shell (after the sudo command while the sudo
 * flag is on) and its output is read until the prompt comes back.
 */
public class SshCommunicator {

    private static ConnectorLogger log = ConnectorLogger.getLogger(SshCommunicator.class);

    private static final String ATTR_IS_SUDO_USER = "IsSudoUser";
    private static final String ATTR_CMD_PREFIX = "CmdPrefix";
    private static final String ATTR_SUDO_USER_PASSWD = "SudoUserPassword";
    private static final String ATTR_SSH_WAIT_TIME = "sshWaitTime";
    private static final String ATTR_PASSWD_PROMPT = "PasswdPrompts";
    private static final String DEFAULT_SUDO_COMMAND = "sudo";
    private static final long DEFAULT_WAIT_TIME = 30000;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int PTY_COLUMNS = 8192;
    private static final int PTY_ROWS = 24;
    private static final long POLL_INTERVAL = 20;
    private static final String MASK = "****";

    /** The prompt that the shell prints; the assignment below is split so that its echo doesn't hold it. */
    private static final String SHELL_PROMPT = "SPT_UNIX_PROMPT>";
    /** Sets the prompt, then turns off line editing and the terminal's echo, so that no command is echoed. */
    private static final String SET_PROMPT_COMMAND = "unset PROMPT_COMMAND; PS1='SPT_UNIX''_PROMPT>'; PS2=''; "
            + "stty -echo; set +o emacs +o vi 2>/dev/null";
    private static final Pattern SUDO_PROMPT = Pattern.compile("\\[sudo\\] password for [^\\r\\n]*: ?$");

    private final JSch jsch = new JSch();
    private Session session = null;
    private ChannelShell shell = null;
    private InputStream shellIn = null;
    private OutputStream shellOut = null;
    private String host = "";
    private int port;
    private String user = "";

    private boolean isSudoUser = false;
    private boolean ownLogin = false;
    private String sudoCommand = DEFAULT_SUDO_COMMAND;
    private String sudoPassword = null;
    private long waitTime = DEFAULT_WAIT_TIME;
    private final List<String> passwdPrompts = new ArrayList<String>();

    private String prompt = null;
    private String command = null;
    private String commandPart = null;
    private boolean multiPart = false;
    private boolean lastPasswordPrompt = false;
    private String result = null;
    private String status = null;
    private final Set<String> secrets = new HashSet<String>();
    private final StringBuilder sessionOutput = new StringBuilder();

    /**
     * Takes the sudo settings, the wait time and the password prompt texts from the configuration.
     */
    public void init(ConnectorConfig config) {
        isSudoUser = config.getBoolean(ATTR_IS_SUDO_USER);
        String prefix = config.getString(ATTR_CMD_PREFIX);
        sudoCommand = Util.isNullOrEmpty(prefix) ? DEFAULT_SUDO_COMMAND : prefix.trim();
        sudoPassword = config.getString(ATTR_SUDO_USER_PASSWD);
        addSecret(sudoPassword);
        String wait = config.getString(ATTR_SSH_WAIT_TIME);
        try {
            waitTime = Util.isNullOrEmpty(wait) ? DEFAULT_WAIT_TIME : Long.parseLong(wait.trim());
        } catch (NumberFormatException e) {
            throw new InvalidConfigurationException("The attribute '" + ATTR_SSH_WAIT_TIME + "' is not a number: " + wait,
                    "Give the wait time in milliseconds.", e);
        }
        passwdPrompts.clear();
        Object prompts = config.getAttribute(ATTR_PASSWD_PROMPT);
        if (prompts instanceof Map) {
            for (Object step : ((Map<?, ?>) prompts).values()) {
                if (step instanceof Map) {
                    for (Object text : ((Map<?, ?>) step).keySet()) {
                        passwdPrompts.add(text.toString().trim());
                    }
                }
            }
        }
    }

    /**
     * Opens an SSH session with password authentication; host keys are accepted.
     *
     * @param ownLogin true when the login is the account's own: its commands get no sudo prefix
     */
    public void sshLogin(String host, int port, String user, String password, boolean ownLogin) {
        this.host = host;
        this.port = port;
        this.user = user;
        sessionOutput.setLength(0);
        try {
            session = jsch.getSession(user, host, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.setConfig("PreferredAuthentications", "password");
            session.connect(CONNECT_TIMEOUT);
        } catch (JSchException e) {
            session = null;
            if (e.getCause() == null && String.valueOf(e.getMessage()).startsWith("Auth")) {
                throw new AuthenticationFailedException("Authentication failed for the user '" + user + "' on the host: "
                        + host + " , port: " + port + ". " + e.getMessage(),
                        "Make sure the user name and the password are correct.", e);
            }
            throw new ConnectionFailedException("Cannot connect to the host: " + host + " , port: " + port + ". "
                    + e.getMessage(), "Make sure the host and the SSH port are correct and the SSH server runs.", e);
        }
        this.ownLogin = ownLogin;
        log.debug(() -> "Logged in as " + user + " on the host: " + host + " , port: " + port);
    }

    /**
     * Opens an interactive shell on a PTY wide enough that no line wraps.
     */
    public void sshShellStart() {
        try {
            shell = (ChannelShell) session.openChannel("shell");
            shell.setPtyType("dumb", PTY_COLUMNS, PTY_ROWS, 0, 0);
            shellIn = shell.getInputStream();
            shellOut = shell.getOutputStream();
            shell.connect(CONNECT_TIMEOUT);
        } catch (JSchException | IOException | RuntimeException e) {
            throw new ConnectionFailedException("Cannot open a shell on the host: " + host + " , port: " + port + ". "
                    + e.getMessage(), null, e);
        }
    }

    /**
     * Sets the shell's prompt to a fixed, unlikely text and waits for it.
     */
    public void setShellPrompt() {
        send(SET_PROMPT_COMMAND);
        read(false);
        prompt = SHELL_PROMPT;
    }

    /**
     * @return exactly what the shell prints as its prompt, or null before it is set
     */
    public String getPrompt() {
        return prompt;
    }

    public void resetPrompt() {
        prompt = null;
    }

    /**
     * Closes the shell, and with it any password dialogue.
     */
    public void sshShellStop() {
        if (shell != null) {
            shell.disconnect();
            shell = null;
        }
        multiPart = false;
        lastPasswordPrompt = false;
        commandPart = null;
        status = null;
    }

    public void sshLogoff() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    public void setCommand(String command) {
        this.command = command;
        this.commandPart = null;
    }

    /**
     * Sends the command, or in multi-part mode the part given by setCommandPart, and reads its output.
     * <p>
     * Normally it reads until the prompt comes back and returns the output without the prompt,
     * trimmed; a command that doesn't come back within sshWaitTime throws ConnectorException. In
     * multi-part mode it reads until the last line holds one of the PasswdPrompts texts (until the
     * prompt alone after setLastPasswordPrompt(true)) and keeps the trailing prompt; a dialogue that
     * waits for an answer that no prompt text names returns what it has read after sshWaitTime.
     * A sudo password prompt is answered with SudoUserPassword and left out of the output.
     */
    public String sshCommandExecute() {
        String text;
        if (multiPart && commandPart != null) {
            text = commandPart;
            commandPart = null;
        } else {
            text = (isSudoUser && !ownLogin) ? sudoCommand + " " + command : command;
        }
        status = null;
        send(text);
        String output = read(multiPart);
        result = multiPart ? output.trim() : removeResultPrompt(output);
        return result;
    }

    /**
     * @return the output of the last command, as sshCommandExecute returned it
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the last command's exit status, asked of the shell once after that command
     */
    public String getShellExecutionStatus() {
        if (status == null) {
            send("echo $?");
            status = removeResultPrompt(read(false));
        }
        return status;
    }

    public String removeResultPrompt(String output) {
        if (output.endsWith(SHELL_PROMPT)) {
            output = output.substring(0, output.length() - SHELL_PROMPT.length());
        }
        return output.trim();
    }

    public void setCommandMultiPart(boolean multiPart) {
        this.multiPart = multiPart;
    }

    /**
     * @param part the next part of a multi-part command, such as a password; sent as it is, never logged
     */
    public void setCommandPart(String part) {
        addSecret(part);
        this.commandPart = part;
    }

    public void setLastPasswordPrompt(boolean lastPasswordPrompt) {
        this.lastPasswordPrompt = lastPasswordPrompt;
    }

    /**
     * @param passwords the passwords in the next command; shown as **** in the session output
     */
    public void setPasswordList(List<String> passwords) {
        for (String password : passwords) {
            addSecret(password);
        }
    }

    /**
     * @return what the shell printed in this session, passwords masked
     */
    public String getSessionOutput() {
        return sessionOutput.toString();
    }

    public String getSudoCommand() {
        return sudoCommand;
    }

    public void disableIsSudoUserFlag() {
        isSudoUser = false;
    }

    public void enableIsSudoUserFlag() {
        isSudoUser = true;
    }

    /**
     * Copies a file of the login's home directory into a new local temporary file.
     */
    public File getFile(String name) {
        ChannelSftp sftp = null;
        File localFile = null;
        try {
            localFile = File.createTempFile("spt_unix", ".tmp");
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(CONNECT_TIMEOUT);
            sftp.get(name, localFile.getAbsolutePath());
            return localFile;
        } catch (JSchException | SftpException | IOException | RuntimeException e) {
            if (localFile != null && !localFile.delete()) {
                File finalLocalFile = localFile;
                log.warn(() -> "Failed to delete the temporary file " + finalLocalFile.getAbsolutePath());
            }
            throw new ConnectorException("Cannot copy the file '" + name + "' from the host: " + host + ". " + e.getMessage(),
                    "Make sure the file exists in the home directory of the user " + user + ".", e);
        } finally {
            if (sftp != null) {
                sftp.disconnect();
            }
        }
    }

    private void addSecret(String secret) {
        if (Util.isNotNullOrEmpty(secret)) {
            secrets.add(secret);
        }
    }

    private void send(String text) {
        try {
            shellOut.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            shellOut.flush();
        } catch (IOException | RuntimeException e) {
            throw new ConnectionFailedException("Cannot send to the shell on the host: " + host + ". " + e.getMessage(), null, e);
        }
    }

    /**
     * Reads until the output ends with the prompt, or, in a password dialogue, until its last line
     * holds a password prompt. Answers sudo's password prompt, and returns what follows the last
     * one answered.
     */
    private String read(boolean passwdDialogue) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int answered = 0;
        long deadline = System.currentTimeMillis() + waitTime;
        try {
            while (true) {
                int available = shellIn.available();
                if (available > 0) {
                    bytes.write(chunk, 0, shellIn.read(chunk, 0, Math.min(chunk.length, available)));
                    String text = bytes.toString(StandardCharsets.UTF_8);
                    String output = text.substring(answered);
                    if (output.endsWith(SHELL_PROMPT)) {
                        return record(output);
                    }
                    if (sudoPassword != null && SUDO_PROMPT.matcher(output).find()) {
                        log.debug(() -> "Answering the sudo password prompt.");
                        send(sudoPassword);
                        answered = text.length();
                    } else if (passwdDialogue && !lastPasswordPrompt && holdsPasswdPrompt(output)) {
                        return record(output);
                    }
                } else if (shell.isClosed()) {
                    throw new ConnectorException("The shell on the host: " + host + " was closed. Output: "
                            + mask(bytes.toString(StandardCharsets.UTF_8)), null, null);
                } else if (System.currentTimeMillis() > deadline) {
                    String output = record(bytes.toString(StandardCharsets.UTF_8).substring(answered));
                    if (passwdDialogue) {
                        log.warn(() -> "No known password prompt within " + waitTime + " milliseconds. Output: " + mask(output));
                        return output;
                    }
                    throw new ConnectorException("The command did not complete within " + waitTime
                            + " milliseconds. Output: " + mask(output), "Tune the parameter '" + ATTR_SSH_WAIT_TIME + "'.", null);
                } else {
                    Thread.sleep(POLL_INTERVAL);
                }
            }
        } catch (IOException e) {
            throw new ConnectionFailedException("Cannot read from the shell on the host: " + host + ". " + e.getMessage(), null, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectorException("Interrupted while reading from the shell on the host: " + host, null, e);
        }
    }

    private boolean holdsPasswdPrompt(String output) {
        String lastLine = output.substring(output.lastIndexOf('\n') + 1);
        for (String passwdPrompt : passwdPrompts) {
            if (!passwdPrompt.isEmpty() && lastLine.contains(passwdPrompt)) {
                return true;
            }
        }
        return false;
    }

    private String record(String output) {
        sessionOutput.append(mask(output));
        return output;
    }

    private String mask(String text) {
        for (String secret : secrets) {
            text = text.replace(secret, MASK);
        }
        return text;
    }
}
