package com.alvivio.weitu.fastjontools;

/**
 * Reply to follow / unfollow; callers compare Detail with the literal server texts.
 */
public class AttentionInfo extends CommonInfo_DetailReturn {
}
