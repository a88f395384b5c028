// Stand-in for the support library's auto-scroll ramp: times in ms of animation time.
package autoscroll;

public class ScrollState {

    public long startTime;
    public long stopTime = -1L;
    public long lastUpdateTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float velocity;

    // 0..1: rises from startTime over rampUpDuration; after stopTime falls from stopValue to 0.
    public float rampValue(long now) {
        if (now < startTime) {
            return 0f;
        }
        if (stopTime < 0 || now < stopTime) {
            return clamp((now - startTime) / (float) rampUpDuration);
        }
        return clamp(stopValue * (1f - (now - stopTime) / (float) rampDownDuration));
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
