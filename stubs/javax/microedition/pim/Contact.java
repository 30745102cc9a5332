// Stand-in for the phone's phone-book API (JSR-75 PIM), which MicroEmulator lacks.
// Only the members the project calls.
package javax.microedition.pim;

public interface Contact extends PIMItem {

    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_PAGER = 64;
    int ATTR_WORK = 512;
    int ATTR_PREFERRED = 128;
}
