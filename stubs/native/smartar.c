/*
 * Stand-in for libsmartar, the AR library the game library links against. NovaLib loads it
 * first; nothing of it is called from Java, so it holds nothing.
 */
