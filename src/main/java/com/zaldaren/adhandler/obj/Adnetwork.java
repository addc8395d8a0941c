/*
 * Holds one ad network's settings (numeric id, keywords, two parameters, priority, and a location
 * flag that starts true) and orders these records by priority, lowest first.
 */
package com.zaldaren.adhandler.obj;

public class Adnetwork implements Comparable<Adnetwork>
{
    public int id;
    public String keywords;
    public String param1;
    public String param2;
    public int priority;
    public boolean location = true;

    public static final int ADMOB_CODE = 101;
    public static final int MM_CODE = 102;
    public static final int INMOBI_CODE = 103;
    public static final int SMAATO_CODE = 104;
    public static final int PONTIFLEX_CODE = 105;
    public static final int MOBCLIX_CODE = 106;
    public static final int ZALDAREN_CODE = 107;
    public static final int BRANERIA_CODE = 109;
    public static final int MOBGOLD_CODE = 110;
    public static final int SYDALIX_CODE = 111;
    public static final int JUMPTAP_CODE = 120;
    public static final int YUME_CODE = 128;
    
    @Override
    public int compareTo(Adnetwork another)
    {
        int anotherPriority = another.priority;
        if(this.priority < anotherPriority)
        {
            return -1;
        }
        if(this.priority > anotherPriority)
        {
            return 1;
        }
        return 0;
    }
}
