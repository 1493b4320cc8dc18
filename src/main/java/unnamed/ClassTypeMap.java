package unnamed;

import java.util.Map;

public abstract class ClassTypeMap {

    /**
     * Built once at class initialization. It maps each Kotlin class reference to that class's
     * three parsers.
     */
    public static final Map CLASS_MAP;

    static {
        Map classMap;
        Pair2[] pairs;

        pairs = new Pair2[3];
        KotlinClassRef classReferences = ReflectionHolder.createKotlinClass(ParsedRecord.class);
        ParserSet parsers = new ParserSet(ParsedRecord.FIRST_PARSER, ParsedRecord.SECOND_PARSER, ParsedRecord.THIRD_PARSER);
        pairs[0] = new Pair2(classReferences, parsers);

        KotlinClassRef classReferences2 = ReflectionHolder.createKotlinClass(ParsedEntry.class);
        FieldParser first = ParsedEntry.FIRST_PARSER;
        FieldParser third = ParsedEntry.THIRD_PARSER;
        FieldParser second = ParsedEntry.SECOND_PARSER;
        // Passed as first, second, third even though the locals are declared in a different order;
        // the constructor order is what counts.
        ParserSet parsers2 = new ParserSet(first, second, third);
        pairs[1] = new Pair2(classReferences2, parsers2);

        KotlinClassRef classReferences3 = ReflectionHolder.createKotlinClass(ParsedSample.class);
        ParserSet parsers3 = new ParserSet(ParsedSample.FIRST_PARSER, ParsedSample.SECOND_PARSER, ParsedSample.THIRD_PARSER);
        pairs[2] = new Pair2(classReferences3, parsers3);

        classMap = OptionalUtils.mapOfPairs(pairs);

        CLASS_MAP = classMap;
    }
}
