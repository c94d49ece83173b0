/*
 * Holds one fertilizer entry's concentration, volume, name and level, and turns them into display
 * text. Each text getter returns stored text when set and otherwise formats the numbers. This is
 * why setConcentrationAndVolume clears both texts, so the getters fall back to the new numbers.
 * getEquivalentValue scales the concentration by a factor picked from the name.
 */
package app.weather.support;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class FertilizerRecord implements Serializable {
    /**
     * These -1 defaults are what the getters format when no number was set: getConcentrationText
     * gives "-1", and getEmissionText gives "1", since -1 × -1 = 1.
     */
    private double concentration = -1;
    private double volume = -1;
    private String pollutant;
    private String level;
    private String concentrationText;
    private String emissionText;

    public FertilizerRecord() {

    }

    public FertilizerRecord(String level) {

        this.level = level;
    }

    public FertilizerRecord(String conText, String emissionText, String level) {
        concentrationText = conText;
        this.emissionText = emissionText;
        this.level = level;
    }

    /**
     * At most one decimal, rounded up: 2.41 formats as 2.5 and 2.0 as 2. The decimal separator is a
     * point whatever the device's locale.
     */
    private NumberFormat getFormat() {
        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
        fmt.setMaximumFractionDigits(1);
        fmt.setRoundingMode(RoundingMode.UP);
        return fmt;
    }

    public String getConcentrationText() {
        return concentrationText == null ? getFormat().format(
                concentration) : concentrationText;
    }

    public void setConcentration(double concentration) {
        this.concentration = concentration;
    }

    /**
     * Negative inputs are clamped to 0 before being stored.
     */
    public void setConcentrationAndVolume(double concentration, double volume) {
        if (volume < 0)
            volume = 0;
        if (concentration < 0)
            concentration = 0;
        this.concentration = concentration;
        this.volume = volume;

        this.concentrationText = null;
        this.emissionText = null;
    }

    public void setConcentrationText(String text) {
        concentrationText = text;
    }

    /**
     * Needs setPollutant first, since equals is called on the stored name. For 尿素 with
     * concentration 10 this returns 10 × 1.65 = 16.5. A name not listed keeps weight 0, misses the
     * 0.1 test and returns 0.
     */
    public double getEquivalentValue() {

        double weight = 0;
        if (getPollutant().equals("尿素")) {
            weight = 1.65;
        } else if (getPollutant().equals("过磷酸钙")) {
            weight = 0.6;
        } else if (getPollutant().equals("氯化钾")) {
            weight = 2.4;
        } else if (getPollutant().equals("硫酸钾")) {
            weight = 3.2;
        } else if (getPollutant().equals("碳酸氢铵")) {
            weight = 0.7;
        }
        if (weight > 0.1) {
            return concentration * weight;
        }
        return 0;
    }

    /**
     * Uses the arguments, not the fields, and stores the text until it is cleared. For example,
     * 0.33 and 1 give 0.33, which rounds up to "0.4".
     */
    public void computeEmissionText(double concentration, double volume) {
        emissionText = getFormat().format(concentration * volume);
    }

    public void setPollutant(String name) {
        pollutant = name;
    }

    public String getLevel() {
        return level;
    }

    public void setEmissionText(String text) {
        emissionText = text;
    }

    public String getPollutant() {
        return pollutant;
    }

    public String getEmissionText() {
        return emissionText == null ? getFormat().format(
                concentration * volume) : emissionText;
    }
}
