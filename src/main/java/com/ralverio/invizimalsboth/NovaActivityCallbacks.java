package com.ralverio.invizimalsboth;

//
// Class NovaActivityCallbacks: NovaActivity holds one; nothing is asked of it yet.
//
public class NovaActivityCallbacks
{
}
