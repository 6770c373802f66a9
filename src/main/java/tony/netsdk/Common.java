/*
 * Holds static state shared by the whole process: two listener lists that any code can add to or
 * read, and a tourist flag with a getter and setter.
 */
package tony.netsdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Common {
    public static List<IAVListener> m_listener = new ArrayList<IAVListener>();
    public static LinkedList<ParamListener> m_paramlistener = new LinkedList<ParamListener>();
    private static boolean m_tourist = false;

    public static boolean getTourist() {
        return m_tourist;
    }

    public static void setTourist(boolean tourist) {
        m_tourist = tourist;
    }
}
