// Stand-in for myTarget's CustomParams (the myTarget SDK is not served): the ad's targeting.
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return "age=" + age + " gender=" + gender;
    }
}
