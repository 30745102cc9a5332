// Stand-in for the phone's phone-book API (JSR-75 PIM), which MicroEmulator lacks.
// Only the members the project calls.
package javax.microedition.pim;

public interface PIMList {

    boolean isSupportedField(int field);

    int getFieldDataType(int field);
}
