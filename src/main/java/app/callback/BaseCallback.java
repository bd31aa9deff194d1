/*
 * Shared int status constants STATUS_0 through STATUS_9, inherited by every listener that extends
 * the nested StatusCode.
 */
package app.callback;

public interface BaseCallback {

    interface StatusCode {

        int STATUS_0 = 0;

        int STATUS_1 = 1;

        int STATUS_2 = 2;

        int STATUS_3 = 3;

        int STATUS_4 = 4;

        int STATUS_5 = 5;

        int STATUS_6 = 6;

        int STATUS_7 = 7;

        int STATUS_8 = 8;

        int STATUS_9 = 9;
    }

}
