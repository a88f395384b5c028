// Stand-in for the support library's process lifecycle dispatcher, under the obfuscated names the
// code calls: resumed and started counters, whether pause and stop were sent, and the registry.
package androidx.lifecycle;

public class u3132gc4_2 {

    public int ㅐgc4;
    public int ㅏgc4;
    public boolean ㅑgc4;
    public boolean ㅒgc4;
    public final u3160gc4_2 ㅔgc4 = new u3160gc4_2();
}
