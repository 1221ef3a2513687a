/*
 * Reads an input stream line by line on a background thread and prints each line through the given
 * Msg at a fixed level. Reading ends when the stream runs out, when stop is called, or when a read
 * fails, in which case the failure is printed at INFO.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg

class LogPipe {


    private Msg msg
    private InputStream is
    private Level level
    private boolean run = true

    LogPipe(InputStream is, Msg msg, Level level) {

        this.msg = msg
        this.is = is
        this.level = level

    }

    LogPipe start() {
        new Thread({
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(is))


                String line = null

                while ((line = reader.readLine()) != null && run) {

                    msg.print([], level, line).finish()

                }

            } catch (Exception e) {
                msg.print([], Level.INFO, "Unable to read from source", e)
                return run = false
            }

        }).start()
        return this
    }

    LogPipe stop() {

        // readLine is called before run is checked, so a line read after this point is dropped
        // instead of printed.
        run = false
        is.close()

        return this
    }


    boolean empty() {
        return false
    }


}
