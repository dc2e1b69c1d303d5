package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK's native request parameters, made through the builder d.a.
 */
public class d {
    final int value;

    private d(int value) {
        this.value = value;
    }

    public static class a {
        private int value;

        public a a(int value) {
            this.value = value;
            return this;
        }

        public d a() {
            return new d(value);
        }
    }
}
