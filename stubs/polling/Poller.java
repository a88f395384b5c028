// Stand-in for a library's poller: its state, whether polling is on, when it is ready, and its polls.
package polling;

public class Poller {

    public static final class Config {
        public boolean enabled;
    }

    public int state;
    public final Config config = new Config();
    public long readyAt;
    public int polls;
    public long lastPoll;

    public boolean isReady() {
        return System.currentTimeMillis() >= readyAt;
    }

    public void poll() {
        polls++;
        lastPoll = System.currentTimeMillis();
    }
}
