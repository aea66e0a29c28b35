package com.qingniu.scale.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the maker's measurement model; the maker's body composition algorithms are not
 * rebuilt. initWithSecAthlete fills the indicators from public formulas, each from unrounded
 * inputs and rounded once to one decimal:
 * <ul>
 * <li>BMI = weight(kg) / height(m)²</li>
 * <li>body fat % (Deurenberg, 1991) = 1.2 × BMI + 0.23 × age − 10.8 × sex − 5.4, sex 1 for male
 * and 0 for female</li>
 * <li>BMR kcal (Mifflin–St Jeor, 1990) = 10 × weight + 6.25 × height(cm) − 5 × age + 5 for men,
 * − 161 for women</li>
 * </ul>
 * The algorithm is kept as given; athlete type and protein adjustment leave these formulas as they are.
 */
public class BleScaleData implements Serializable {
    /**
     * The appId the SDK was initialised with.
     */
    public static String NOW_APP_ID = "";

    private static double adjustProtein;

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private int algorithm;
    private double bmi;
    private double bodyFatRate;
    private double bmr;

    public static double getAdjustProtein() {
        return adjustProtein;
    }

    public void initWithSecAthlete(int algorithm, int height, int age, int gender, int athleteType,
                                   double adjustProtein) {
        this.algorithm = algorithm;
        double meters = height / 100.0;
        double unroundedBmi = weight / (meters * meters);
        bmi = round(unroundedBmi);
        bodyFatRate = round(1.2 * unroundedBmi + 0.23 * age - 10.8 * gender - 5.4);
        bmr = round(10 * weight + 6.25 * height - 5 * age + (gender == 1 ? 5 : -161));
    }

    private static double round(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public double getBmr() {
        return bmr;
    }
}
