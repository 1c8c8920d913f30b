/*
 * Stand-in for libsubstrate.so, the native hooking engine that Jni.load() loads first.
 * The engine is not rebuilt: this library only has to load. The work that the game helper
 * asks for lives in sygamehelper.c.
 */
int substrate_stand_in(void) { return 0; }
