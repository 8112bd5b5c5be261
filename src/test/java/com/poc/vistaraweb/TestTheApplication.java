package com.poc.vistaraweb;

/**
 * Robolectric takes this in place of TheApplication for the tests and the start. Retrofit hands its
 * callbacks to the main looper only on a Dalvik VM, as on a device; this JVM is named Dalvik for it
 * before any call is made.
 */
public class TestTheApplication extends TheApplication {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
