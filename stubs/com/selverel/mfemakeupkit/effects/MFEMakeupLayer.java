// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): base of every make-up layer; holds nothing, renders nothing.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupLayer {
}
