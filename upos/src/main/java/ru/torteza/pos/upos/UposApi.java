/*
 * Runs card-terminal commands by launching a bundled script, through bash or wscript depending on
 * the OS, and reading the files it writes into the storage directory. The constructor unpacks the
 * script. Each command then goes through the exec overloads, which start the process, enforce a
 * timeout, and turn the exit code plus the cmd_result _e, _c and _p files into a UposResult.
 * Payment, business-day closing, ping and init build on that result, and payment errors are mapped
 * to ErrorCause values for the listener. State checks also prune old files from the directory at
 * most hourly.
 */
package ru.torteza.pos.upos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.hdw.timer.Timer;
import ru.torteza.hdw.timer.Timestamp;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.Java8;
import ru.torteza.pos.PosResultListener.ErrorCause;
import ru.torteza.pos.PosState;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.terminal.TerminalApi;
import ru.torteza.pos.terminal.TerminalApiException;

class UposApi implements TerminalApi, TerminalApi.BusinessDayApi {
    /**
     * Chosen once at class load from os.name; the script name below uses the same test, so engine
     * and script always match.
     */
    private static final String SCRIPT_ENGINE = getScriptEngine();
    private static final String SCRIPT_NAME = getScriptName();
    private static final String DEFAULT_FILE = "default";
    /**
     * Keys are terminal codes read from the _e file, and several codes share one cause;
     * processPayment reports any code absent here as COMMON_ERROR.
     */
    private static final Map<Integer,ErrorCause> errorMap = new HashMap<>();
    private static final String CMD_INIT = "init";
    private static final String CMD_PING = "ping";
    private static final String CMD_PAY = "pay";
    private static final String CMD_CLOSEDAY = "closeday";

    static {
        errorMap.put(5109, ErrorCause.WRONG_CARD_EXPIRY_DATE);
        errorMap.put(5110, ErrorCause.WRONG_CARD_EXPIRY_DATE);
        errorMap.put(572, ErrorCause.WRONG_CARD_EXPIRY_DATE);
        errorMap.put(507, ErrorCause.WRONG_CARD_EXPIRY_DATE);
        errorMap.put(4148, ErrorCause.CARD_BLOCKED);
        errorMap.put(2004, ErrorCause.CARD_BLOCKED);
        errorMap.put(579, ErrorCause.CARD_BLOCKED);
        errorMap.put(4137, ErrorCause.WRONG_PIN);
        errorMap.put(4455, ErrorCause.WRONG_PIN);
        errorMap.put(403, ErrorCause.WRONG_PIN);
        errorMap.put(521, ErrorCause.INSUFFICIENT_FUNDS);
        errorMap.put(2000, ErrorCause.CANCELED_BY_USER);
        errorMap.put(4117, ErrorCause.CANCELED_BY_USER);
        errorMap.put(2002, ErrorCause.TIMEOUT);
        errorMap.put(4132, ErrorCause.REJECT_BY_CARD);
        errorMap.put(-1, ErrorCause.COMMON_ERROR);
    }

    private final Logger log = LoggerFactory.getLogger(UposApi.class);
    private final File fileDir;
    private final File script;
    /**
     * Milliseconds of the last pruning pass; starting at zero makes the first getState call prune.
     */
    private long lastClear;

    public UposApi(File fileDir) {
        if (fileDir == null) throw new IllegalArgumentException("File dir is null");
        this.fileDir = fileDir;
        this.script = new File(fileDir, SCRIPT_NAME);
        unpackScript();
    }

    @Override
    public void init() throws TerminalApiException {
        try {
            // Five-second limit; an ExecException or a timeout is wrapped so callers see a single
            // exception type.
            exec(CMD_INIT, 5);
        } catch (ExecException | TimeoutException ex) {
            throw new TerminalApiException(ex);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Fixed values that do not depend on the terminal; the port is always reported as n/a.
        DeviceInfo di = new DeviceInfo((short) 50, "upos");
        di.setPort("n/a");
        di.setDriver("1.0");
        return di;
    }

    @Override
    public BusinessDayModule.Result closeBusinessDay() {
        try {
            // Closing the day gets 45 seconds. The receipt text from the _c file is both returned
            // and parsed for document attributes, and the result code is 0 on success and 1 for
            // any other exit.
            UposResult ur = exec(CMD_CLOSEDAY, 45);
            int code = ur.isSuccess() ? 0 : 1;
            return new BusinessDayModule.Result(code, "", ur.getTerminalId(), ur.getDoc(), UposParser.parseDocAttributes(ur.getDoc()));
        }catch (ExecException | TimeoutException ex) {
            // A failed run or a timeout yields code 1 with empty strings and no attributes.
            return new BusinessDayModule.Result(1, "", "", "", null);
        }
    }

    public DeviceState getState() {
        // Returns PosState(-4) without running anything when the script is unreadable, the
        // directory is missing, or less than 1024 * 1024 bytes are free; a failed or unanswered
        // ping gives -7.
        if (!script.canRead()) return new PosState(-4);
        if (!fileDir.isDirectory() || fileDir.getFreeSpace() < 1024 * 1024) return new PosState(-4);
        clearDir();

        try {
            UposResult ur = exec(CMD_PING, 30);
            return ur.isSuccess() ? new PosState(0) : new PosState(-7);
        } catch (ExecException | TimeoutException ex) {
            return new PosState(-7);
        }
    }

    @Override
    public void processPayment(CashlessOperation opr) {
        log.info("--------------------------------------");
        // The timestamp keeps each payment's result files, such as pay_<name>_p, apart from those
        // of other commands, which all use the name default.
        String fileName = getFileName();
        try {
            // Elapsed time covers the whole script run and is handed to the parser together with
            // the receipt text.
            Timestamp ts = Timer.getTimestamp();
            UposResult ur = exec(CMD_PAY, Long.toString(opr.getSum().getValue()), fileName, 300);
            if (ur.isSuccess()) {
                CardPaymentResult cpr = UposParser.parsePayResult(new File(fileDir, CMD_PAY + "_" + fileName + "_p"), ur.getDoc(), Timer.getCurrent() - ts.getCurrent());
                log.info("Result: {}", cpr);
                opr.getResultListener().onSuccess(cpr);
                log.info("---");
            } else if (ur.isScenarioError()) {
                // On this code the day is closed, and if that succeeds the payment is repeated
                // through a recursive call whose outcome reaches the listener; if closing fails,
                // control falls through to the error mapping below.
                if (ur.getUposCode() == 4134) {
                    log.error("First close business day");
                    BusinessDayModule.Result result = closeBusinessDay();
                    if (result.isOk()) {
                        processPayment(opr);
                        return;
                    }
                }
                ErrorCause ec = errorMap.get(ur.getUposCode());
                opr.getResultListener().onError(ec != null ? ec : ErrorCause.COMMON_ERROR);
            } else {
                opr.getResultListener().onError(ErrorCause.COMMON_ERROR);
            }
        } catch (TimeoutException ex) {
            // A process killed after the 300-second limit is reported as a timeout, not a common
            // error.
            opr.getResultListener().onError(ErrorCause.TIMEOUT);
        } catch (ExecException | UposParserException ex) {
            log.info("Error on process request", ex);
            opr.getResultListener().onError(ErrorCause.COMMON_ERROR);
        }
    }

    /**
     * Calls without a result name write their files under the name default, so each such call
     * overwrites the previous one's files.
     */
    private UposResult exec(String cmd, int timeout) throws ExecException, TimeoutException {
        return exec(cmd, DEFAULT_FILE, timeout);
    }
    private UposResult exec(String cmd, String resultName, int timeout) throws ExecException, TimeoutException {
        return exec(cmd, "", resultName, timeout);
    }
    /**
     * Returns the common error code without starting a process when the script is absent,
     * unreadable or empty.
     */
    private UposResult exec(String cmd, String param, String resultName, int timeout) throws ExecException, TimeoutException {
        if (!script.isFile() || !script.canRead() || script.length() <= 0) {
            log.error("Script: {} is not found", script.getAbsolutePath());
            return new UposResult(UposResult.CODE_COMMON_ERROR);
        }

        // Each value is one argument, so paths may hold spaces; an empty param is left out and the
        // script then gets only cmd, dir and result name.
        String[] req = param.isEmpty() ? new String[] {SCRIPT_ENGINE, script.getAbsolutePath(), cmd, fileDir.getAbsolutePath(), resultName}
                : new String[] {SCRIPT_ENGINE, script.getAbsolutePath(), cmd, param, fileDir.getAbsolutePath(), resultName};
        log.info("Exec cmd: {} | timeout={}s", String.join(" ", req), timeout);

        Process p = null;
        try {
            p = Runtime.getRuntime().exec(req);
            log.info("Wait for");
            // Java8.waitFor returns false on timeout; the process is then destroyed, so an exit
            // value is only read after the process has ended.
            if (!Java8.waitFor(p, timeout, TimeUnit.SECONDS)) {
                log.error("Too long no answer, kill process");
                p.destroy();
                throw new TimeoutException("Response timeout exceeded");
            }
            return processResult(p.exitValue(), cmd, resultName);
        } catch (IOException ex) {
            log.error("Error on process script", ex);
            throw new ExecException(ex);
        } catch (InterruptedException ex) {
            log.error("Interrupted", ex);
            p.destroy();
            Thread.currentThread().interrupt();
            throw new ExecException(ex);
        }
    }
    /**
     * Exit 0 reads the result files as success, and exit 1 reads the terminal code from the _e
     * file. Every other value becomes CODE_COMMON_ERROR, and only values outside 2 to 6 are logged
     * as wrong.
     */
    private UposResult processResult(int res, String cmd, String resultName) {
        log.info("Result: {}", res);
        if (res == UposResult.CODE_OK) {
            return processSuccess(cmd, resultName);
        } else if (res == UposResult.CODE_SCENARIO_ERROR) {
            return processScenarioError(cmd, resultName);
        } else if ((res >= 2) && (res < 7)) {
            return new UposResult(UposResult.CODE_COMMON_ERROR);
        }
        log.error("Wrong result code: {}", res);
        return new UposResult(UposResult.CODE_COMMON_ERROR);
    }

    private UposResult processSuccess(String cmd, String resultName) {
        return new UposResult(UposResult.CODE_OK, null, getTerminalId(cmd, resultName), getImage(cmd, resultName));
    }

    /**
     * If the _e file cannot be parsed, the code stays -1, which errorMap maps to COMMON_ERROR; the
     * terminal id and receipt are still collected.
     */
    private UposResult processScenarioError(String cmd, String resultName) {
        int readCode = -1;
        try {
            readCode = UposParser.getResultCode(new File(fileDir, cmd + "_" + resultName + "_e"));
            log.info("Real code: {}", readCode);
        } catch (UposParserException ex) {
            log.error("Error on parse code, use common error code", ex);
        }
        return new UposResult(UposResult.CODE_SCENARIO_ERROR, readCode, getTerminalId(cmd, resultName), getImage(cmd, resultName));
    }

    /**
     * Returns null when the script wrote no _c file; the text is read as cp1251 on Windows and
     * UTF-8 elsewhere.
     */
    @SuppressWarnings("Duplicates")
    private final String getImage(String cmd, String resultName) {
        File imf = new File(fileDir, cmd + "_" + resultName + "_c");
        String image = null;
        if (imf.exists()) {
            image = UposParser.readFileQuietly(imf, getCharset());
            log.info("doc\n{}", image);
        }
        return image;
    }

    /**
     * Reuses the payment parser on the _p file, with no receipt and zero duration, only to read
     * the terminal id; the result is the string -1 when the file is missing or unparsable.
     */
    @SuppressWarnings("Duplicates")
    private final String getTerminalId(String cmd, String resultName) {
        File imf = new File(fileDir, cmd + "_" + resultName + "_p");
        String terminalId = "-1";
        if (imf.exists()) {
            try {
                terminalId = UposParser.parsePayResult(imf, null, 0).getTerminal();
            } catch (UposParserException ignored) {
            }
        }
        return terminalId;
    }

    @Override public TerminalApi.BreakApi getBreakApi() {
        //noinspection ReturnOfNull
        return null;
    }

    /**
     * The same instance serves as the business-day API, so day closing shares the script and
     * directory with payments.
     */
    @Override public TerminalApi.BusinessDayApi getBusinessDayApi() {
        return this;
    }

    private static String getFileName() {
        return new SimpleDateFormat("yyMMdd'T'HHmmss").format(new Date());
    }

    private static String getScriptEngine() {
        return isWindows() ? "wscript.exe" : "/bin/bash";
    }

    private static String getScriptName() {
        return isWindows() ? "upos.js" : "upos.sh";
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase(Locale.US).contains("windows");
    }

    private static Charset getCharset() {
        return isWindows() ? Charset.forName("cp1251") : StandardCharsets.UTF_8;
    }

    /**
     * An IOException is only logged, which leaves exec to report the script as missing on every
     * later command.
     */
    private void unpackScript() {
        String scriptName = getScriptName();

        try (InputStream is = UposApi.class.getResourceAsStream(scriptName)) {
            Files.copy(is, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            log.error("Can't unpack script", ex);
        }
    }

    /**
     * Deletes directory entries last modified more than 5184000000 ms (60 days) ago; entries that
     * cannot be deleted are skipped silently.
     */
    private void clearDir() {
        long curr = System.currentTimeMillis();
        if (curr - lastClear <= 3600000L) return; //обновляем dir не чаще раза в час
        lastClear = curr;
        File[] fs = fileDir.listFiles();
        if (fs == null || fs.length <= 0) return;

        for (File f : fs) {
            if (f.lastModified() + 5184000000L < curr && f.delete()) log.info("Remove {}", f.getAbsolutePath());
        }
    }

}
