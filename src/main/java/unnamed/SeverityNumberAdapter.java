/*
 * Reads and writes a Severity as its int32 number. Both read paths take a raw int32 and map it
 * through fromNumber. When no constant matches, they throw UnknownEnumTagException with the number
 * and this adapter's type. Writing emits the constant's number field, and computeSize returns 1
 * for every value.
 */
package unnamed;

import kotlin.reflect.KClass;

public final class SeverityNumberAdapter extends ModifierContext {
    @Override
    public final Object readValue(CodedInputReader codedInputReader) {
        int number = codedInputReader.readInt32();
        Severity severity = fromNumber(number);
        if (severity != null) {
            return severity;
        }
        throw new UnknownEnumTagException(number, this.type);
    }

    @Override
    public final Object readWithTag(MultiRoleAdapter multiRoleAdapter) {
        // The getClass calls act as null checks, throwing NullPointerException for a null
        // argument.
        multiRoleAdapter.getClass();
        // This path reads from the reader held in the adapter's delegate field.
        int number = ((CodedInputReader) multiRoleAdapter.delegate).readInt32();
        Severity severity = fromNumber(number);
        if (severity != null) {
            return severity;
        }
        throw new UnknownEnumTagException(number, this.type);
    }

    @Override
    public final void writeValue(SearchQueryListener searchQueryListener, Object value) {
        Severity severity = (Severity) value;
        searchQueryListener.getClass();
        severity.getClass();
        // Reading a written value back yields the same constant as long as each constant's number
        // matches its case in fromNumber.
        searchQueryListener.writeInt32(severity.number);
    }

    @Override
    public final int computeSize(Object value) {
        ((Severity) value).getClass();
        // The result does not depend on which Severity is passed; a null value throws from the
        // getClass call first.
        return 1;
    }

    /**
     * Maps 0 to 24 onto the constants in order: 0 is UNSPECIFIED, then four levels each of TRACE,
     * DEBUG, INFO, WARN, ERROR and FATAL, so 9 is INFO and 17 is ERROR. Any other number,
     * negatives included, gives null.
     */
    public static Severity fromNumber(int number) {
        switch (number) {
            case 0:
                return Severity.SEVERITY_NUMBER_UNSPECIFIED;
            case 1:
                return Severity.SEVERITY_NUMBER_TRACE;
            case 2:
                return Severity.SEVERITY_NUMBER_TRACE2;
            case 3:
                return Severity.SEVERITY_NUMBER_TRACE3;
            case 4:
                return Severity.SEVERITY_NUMBER_TRACE4;
            case 5:
                return Severity.SEVERITY_NUMBER_DEBUG;
            case 6:
                return Severity.SEVERITY_NUMBER_DEBUG2;
            case 7:
                return Severity.SEVERITY_NUMBER_DEBUG3;
            case 8:
                return Severity.SEVERITY_NUMBER_DEBUG4;
            case 9:
                return Severity.SEVERITY_NUMBER_INFO;
            case 10:
                return Severity.SEVERITY_NUMBER_INFO2;
            case 11:
                return Severity.SEVERITY_NUMBER_INFO3;
            case 12:
                return Severity.SEVERITY_NUMBER_INFO4;
            case 13:
                return Severity.SEVERITY_NUMBER_WARN;
            case 14:
                return Severity.SEVERITY_NUMBER_WARN2;
            case 15:
                return Severity.SEVERITY_NUMBER_WARN3;
            case 16:
                return Severity.SEVERITY_NUMBER_WARN4;
            case 17:
                return Severity.SEVERITY_NUMBER_ERROR;
            case 18:
                return Severity.SEVERITY_NUMBER_ERROR2;
            case 19:
                return Severity.SEVERITY_NUMBER_ERROR3;
            case 20:
                return Severity.SEVERITY_NUMBER_ERROR4;
            case 21:
                return Severity.SEVERITY_NUMBER_FATAL;
            case 22:
                return Severity.SEVERITY_NUMBER_FATAL2;
            case 23:
                return Severity.SEVERITY_NUMBER_FATAL3;
            case 24:
                return Severity.SEVERITY_NUMBER_FATAL4;
            default:
                return null;
        }
    }

    public SeverityNumberAdapter(Context2 context2, KClass serializer, String classInfo, Object obj) {
        super(context2, serializer, classInfo, obj);
    }
}
