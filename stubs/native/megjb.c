/* Stand-in for megjb, the China Mobile game billing SDK's native library, built as libmegjb:
 * CmgameApplication loads it; the Java stand-in GameInterface needs nothing of it, so it is empty. */
