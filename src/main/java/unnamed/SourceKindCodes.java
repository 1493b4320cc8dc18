package unnamed;

/**
 * The numbers of the log severities in the OpenTelemetry log proto (SeverityNumber), from 0
 * (unspecified) through TRACE, DEBUG, INFO, WARN, ERROR and FATAL, four steps each, to 24.
 */
public final class SourceKindCodes {
    public static final EnumValue code0 = new EnumValue(0, "SEVERITY_NUMBER_UNSPECIFIED");
    public static final EnumValue code1 = new EnumValue(1, "SEVERITY_NUMBER_TRACE");
    public static final EnumValue code2 = new EnumValue(2, "SEVERITY_NUMBER_TRACE2");
    public static final EnumValue code3 = new EnumValue(3, "SEVERITY_NUMBER_TRACE3");
    public static final EnumValue code4 = new EnumValue(4, "SEVERITY_NUMBER_TRACE4");
    public static final EnumValue code5 = new EnumValue(5, "SEVERITY_NUMBER_DEBUG");
    public static final EnumValue code6 = new EnumValue(6, "SEVERITY_NUMBER_DEBUG2");
    public static final EnumValue code7 = new EnumValue(7, "SEVERITY_NUMBER_DEBUG3");
    public static final EnumValue code8 = new EnumValue(8, "SEVERITY_NUMBER_DEBUG4");
    public static final EnumValue code9 = new EnumValue(9, "SEVERITY_NUMBER_INFO");
    public static final EnumValue code10 = new EnumValue(10, "SEVERITY_NUMBER_INFO2");
    public static final EnumValue code11 = new EnumValue(11, "SEVERITY_NUMBER_INFO3");
    public static final EnumValue code12 = new EnumValue(12, "SEVERITY_NUMBER_INFO4");
    public static final EnumValue code13 = new EnumValue(13, "SEVERITY_NUMBER_WARN");
    public static final EnumValue code14 = new EnumValue(14, "SEVERITY_NUMBER_WARN2");
    public static final EnumValue code15 = new EnumValue(15, "SEVERITY_NUMBER_WARN3");
    public static final EnumValue code16 = new EnumValue(16, "SEVERITY_NUMBER_WARN4");
    public static final EnumValue code17 = new EnumValue(17, "SEVERITY_NUMBER_ERROR");
    public static final EnumValue code18 = new EnumValue(18, "SEVERITY_NUMBER_ERROR2");
    public static final EnumValue code19 = new EnumValue(19, "SEVERITY_NUMBER_ERROR3");
    public static final EnumValue code20 = new EnumValue(20, "SEVERITY_NUMBER_ERROR4");
    public static final EnumValue code21 = new EnumValue(21, "SEVERITY_NUMBER_FATAL");
    public static final EnumValue code22 = new EnumValue(22, "SEVERITY_NUMBER_FATAL2");
    public static final EnumValue code23 = new EnumValue(23, "SEVERITY_NUMBER_FATAL3");
    public static final EnumValue code24 = new EnumValue(24, "SEVERITY_NUMBER_FATAL4");

    private SourceKindCodes() {
    }
}
