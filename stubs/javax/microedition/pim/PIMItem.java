// Stand-in for the phone's phone-book API (JSR-75 PIM), which MicroEmulator lacks.
// Only the members the project calls.
package javax.microedition.pim;

public interface PIMItem {

    int STRING = 4;
    int STRING_ARRAY = 5;

    PIMList getPIMList();

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int countValues(int field);

    int getAttributes(int field, int index);
}
