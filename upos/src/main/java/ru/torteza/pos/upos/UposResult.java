/*
 * Holds the outcome of one script run: the process exit code, the terminal's own code for scenario
 * errors, the terminal id and the receipt text. UposApi builds it from the exit code and the
 * result files, then branches on isSuccess and isScenarioError.
 */
package ru.torteza.pos.upos;

class UposResult {
    public static final int CODE_OK = 0; //успешное выполнение запроса
    public static final int CODE_SCENARIO_ERROR = 1; //ошибка при выполнении запроса
    /**
     * Codes 2 to 6 are failures of the script itself, and UposApi folds all of them into
     * CODE_COMMON_ERROR.
     */
    public static final int CODE_UPOS_NOT_FOUND = 2;
    public static final int CODE_WRONG_ARGUMENT = 3; //недостаточно аргументов
    public static final int CODE_UNKNOWN_ACTION = 4; //неизвестный запрос
    public static final int CODE_RESULT_DIR_NOT_EXIST = 5; //путь для сохранения результатов не существует или недоступен
    public static final int CODE_COMMON_ERROR = 6; //прочее

    private final int exitCode;
    private final Integer uposCode; //доступно только при ошибочном статусе
    private final String terminalId; //терминальный номер
    private final String doc; //печатная форма чека

    public UposResult(int exitCode) {
        this(exitCode, null, null, null);
    }

    public UposResult(int exitCode, Integer uposCode, String terminalId, String doc) {
        // A scenario error must carry the terminal code because payment error mapping reads it;
        // other exit codes may leave it null.
        if (exitCode == CODE_SCENARIO_ERROR && uposCode == null) throw new IllegalArgumentException("");
        this.exitCode = exitCode;
        this.uposCode = uposCode;
        this.terminalId = terminalId;
        this.doc = doc;
    }

    public boolean isSuccess() {
        return exitCode == CODE_OK;
    }

    public boolean isScenarioError() {
        return exitCode == CODE_SCENARIO_ERROR;
    }

    public boolean isInvokeError() {
        // True for exit codes 2 through 9, the range of script-level failures.
        return exitCode > CODE_SCENARIO_ERROR && exitCode < 10;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getDoc() {
        return doc;
    }

    public Integer getUposCode() {
        return uposCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String toString() {
        return "UposResult{" +
                "exitCode=" + exitCode +
                ", uposCode=" + uposCode +
                ", terminalId='" + terminalId + '\'' +
                ", doc='" + doc + '\'' +
                '}';
    }
}
