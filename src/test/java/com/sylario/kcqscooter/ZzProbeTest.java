package com.sylario.kcqscooter;
import com.sylario.kcqscooter.utils.Utils;
import org.junit.Test;
public class ZzProbeTest extends AppTestBase {
    @Test
    public void probe() {
        long a = System.currentTimeMillis();
        boolean f1 = Utils.isFastClick();
        pass(600);
        long b = System.currentTimeMillis();
        boolean f2 = Utils.isFastClick();
        System.out.println("PROBE " + a + " " + b + " " + f1 + " " + f2);
    }
}
