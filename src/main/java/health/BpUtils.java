package health;

import com.ixtetro.bp.bean.BpMeasureResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The measuring code of the soft blood-pressure pages and the words for its results. The camera
 * films a fingertip lit by the torch; the mean colour of each preview frame follows the blood in
 * the finger. From that series: the beats (peaks of the red pulse), SpO2 (ratio of the pulsing
 * parts of red and blue), breath (the slow swing of the red level) and an estimate of the
 * pressure from the rate and the rise of the pulse.
 */
public class BpUtils {

    public static final int BP_LEVEL_LOW = 0;
    public static final int BP_LEVEL_NORMAL = 1;
    public static final int BP_LEVEL_HIGH_NORMAL = 2;
    public static final int BP_LEVEL_HIGH_1 = 3;
    public static final int BP_LEVEL_HIGH_2 = 4;
    public static final int BP_LEVEL_HIGH_3 = 5;

    private static final String[] SUGGESTIONS = {
            "Your blood pressure is low. Get up slowly, drink enough water and eat regular meals.",
            "Your blood pressure is normal. Keep up a balanced diet and regular exercise.",
            "Your blood pressure is at the high end of normal. Eat less salt and measure again regularly.",
            "Your blood pressure is slightly high. Eat less salt, keep your weight down and exercise.",
            "Your blood pressure is moderately high. Please see a doctor.",
            "Your blood pressure is severely high. Please see a doctor soon."
    };

    /**
     * Red must outweigh green and blue this many times for a fingertip to cover the lens.
     */
    private static final double FINGER_RED_RATIO = 2.0;
    private static final int FINGER_MIN_RED = 90;

    private BpUtils() {
    }

    /**
     * Level of a pressure pair: the higher of the two readings' classes.
     */
    public static int getBpLevel(int sp, int dp) {
        if (sp < 90 || dp < 60) {
            return BP_LEVEL_LOW;
        }
        int spLevel = sp < 120 ? BP_LEVEL_NORMAL : sp < 140 ? BP_LEVEL_HIGH_NORMAL : sp < 160 ? BP_LEVEL_HIGH_1 : sp < 180 ? BP_LEVEL_HIGH_2 : BP_LEVEL_HIGH_3;
        int dpLevel = dp < 80 ? BP_LEVEL_NORMAL : dp < 90 ? BP_LEVEL_HIGH_NORMAL : dp < 100 ? BP_LEVEL_HIGH_1 : dp < 110 ? BP_LEVEL_HIGH_2 : BP_LEVEL_HIGH_3;
        return Math.max(spLevel, dpLevel);
    }

    public static String getSuggestion(int sp, int dp) {
        return SUGGESTIONS[getBpLevel(sp, dp)];
    }

    public static String getBeatsDesc(int beats) {
        if (beats < 60) {
            return "Slow";
        } else if (beats <= 100) {
            return "Normal";
        }
        return "Fast";
    }

    public static String getSpo2Desc(int spo2) {
        if (spo2 >= 95) {
            return "Normal";
        } else if (spo2 >= 90) {
            return "Low";
        }
        return "Too low";
    }

    /**
     * 0 good, 1 fair, 2 poor, 3 bad, from the health score (0..100) of a measurement.
     */
    public static int getHealthLevel(int health) {
        if (health >= 90) {
            return 0;
        } else if (health >= 75) {
            return 1;
        } else if (health >= 60) {
            return 2;
        }
        return 3;
    }

    /**
     * Mean red, green and blue of an NV21 preview frame.
     */
    public static double[] averageRgb(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        double r = 0, g = 0, b = 0;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                r += clamp(y + 1.402 * v);
                g += clamp(y - 0.344 * u - 0.714 * v);
                b += clamp(y + 1.772 * u);
            }
        }
        return new double[]{r / frameSize, g / frameSize, b / frameSize};
    }

    private static double clamp(double value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Whether the frame's colour is that of a lit fingertip over the lens.
     */
    public static boolean isFingerOn(double[] rgb) {
        return rgb[0] >= FINGER_MIN_RED && rgb[0] >= FINGER_RED_RATIO * rgb[1] && rgb[0] >= FINGER_RED_RATIO * rgb[2];
    }

    /**
     * The pulse wave of the series: red minus its running mean over a second, scaled to -1..1.
     */
    public static float[] getWaves(double[] red, double fps) {
        double[] ac = subtract(red, movingAverage(red, (int) Math.round(fps)));
        double max = 0;
        for (double v : ac) {
            max = Math.max(max, Math.abs(v));
        }
        float[] waves = new float[ac.length];
        for (int i = 0; i < ac.length; i++) {
            waves[i] = max == 0 ? 0 : (float) (ac[i] / max);
        }
        return waves;
    }

    /**
     * A measurement from the frames' mean colours taken at fps frames a second, or null when no
     * pulse can be found in them.
     */
    public static BpMeasureResult measure(double[] red, double[] blue, double fps) {
        int window = (int) Math.round(fps);
        double[] redDc = movingAverage(red, window);
        double[] redAc = subtract(red, redDc);
        double[] blueAc = subtract(blue, movingAverage(blue, window));

        // Beats: peaks of the pulse at least a third of a second apart.
        List<Integer> peaks = findPeaks(redAc, (int) Math.round(fps / 3));
        if (peaks.size() < 3) {
            return null;
        }
        double period = (peaks.get(peaks.size() - 1) - peaks.get(0)) / (double) (peaks.size() - 1);
        int beats = (int) Math.round(60.0 * fps / period);

        // SpO2: ratio of ratios of the pulsing to the steady part of red and blue.
        double ratio = (rms(redAc) / mean(red)) / (rms(blueAc) / mean(blue));
        int spo2 = (int) Math.round(Math.max(70, Math.min(100, 110 - 25 * ratio)));

        // Breath: the steady red level swings with each breath; its upward crossings of its own
        // slower mean, a breath apart at least 1.5 s.
        double[] slow = subtract(redDc, movingAverage(redDc, (int) Math.round(fps * 6)));
        List<Integer> crossings = new ArrayList<>();
        for (int i = 1; i < slow.length; i++) {
            if (slow[i - 1] < 0 && slow[i] >= 0 && (crossings.isEmpty() || i - crossings.get(crossings.size() - 1) > fps * 1.5)) {
                crossings.add(i);
            }
        }
        int breath = 0;
        if (crossings.size() >= 2) {
            double breathPeriod = (crossings.get(crossings.size() - 1) - crossings.get(0)) / (double) (crossings.size() - 1);
            breath = (int) Math.round(60.0 * fps / breathPeriod);
        }

        // Pressure: a stiffer vessel makes the pulse rise faster. Red falls while blood comes in,
        // so a beat of the blood wave rises from a peak of the red pulse to the red trough after
        // it; the rise is that part of the beat.
        double rise = 0;
        for (int p = 1; p < peaks.size(); p++) {
            int trough = peaks.get(p - 1);
            for (int i = peaks.get(p - 1); i < peaks.get(p); i++) {
                if (redAc[i] < redAc[trough]) {
                    trough = i;
                }
            }
            rise += (trough - peaks.get(p - 1)) / (double) (peaks.get(p) - peaks.get(p - 1));
        }
        rise /= peaks.size() - 1;
        int sp = (int) Math.round(80 + 0.4 * beats + 60 * (0.4 - rise));
        int dp = (int) Math.round(50 + 0.3 * beats + 30 * (0.4 - rise));

        int health = 100;
        health -= Math.max(0, 95 - spo2) * 5;
        health -= beats < 60 ? (60 - beats) : beats > 100 ? (beats - 100) : 0;
        health -= breath != 0 && (breath < 12 || breath > 20) ? 10 : 0;
        health -= (getBpLevel(sp, dp) == BP_LEVEL_NORMAL) ? 0 : 5 * Math.abs(getBpLevel(sp, dp) - BP_LEVEL_NORMAL);

        BpMeasureResult result = new BpMeasureResult();
        result.setBeats(beats);
        result.setSpo2(spo2);
        result.setBreath(breath);
        result.setSp(sp);
        result.setDp(dp);
        result.setHealth(Math.max(0, health));
        return result;
    }

    private static double[] movingAverage(double[] x, int window) {
        double[] out = new double[x.length];
        int half = Math.max(1, window) / 2;
        for (int i = 0; i < x.length; i++) {
            int from = Math.max(0, i - half);
            int to = Math.min(x.length - 1, i + half);
            double sum = 0;
            for (int k = from; k <= to; k++) {
                sum += x[k];
            }
            out[i] = sum / (to - from + 1);
        }
        return out;
    }

    private static double[] subtract(double[] a, double[] b) {
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] - b[i];
        }
        return out;
    }

    private static List<Integer> findPeaks(double[] x, int minDistance) {
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < x.length - 1; i++) {
            if (x[i] > 0 && x[i] >= x[i - 1] && x[i] > x[i + 1]) {
                if (!peaks.isEmpty() && i - peaks.get(peaks.size() - 1) < minDistance) {
                    if (x[i] > x[peaks.get(peaks.size() - 1)]) {
                        peaks.set(peaks.size() - 1, i);
                    }
                } else {
                    peaks.add(i);
                }
            }
        }
        return peaks;
    }

    private static double rms(double[] x) {
        double sum = 0;
        for (double v : x) {
            sum += v * v;
        }
        return Math.sqrt(sum / x.length);
    }

    private static double mean(double[] x) {
        double sum = 0;
        for (double v : x) {
            sum += v;
        }
        return sum / x.length;
    }
}
