/*
 * Declares six named states as constants of a package-private enum, with no other members.
 */
package com.fensalia.selmemex.andengine;

enum MonsterAction {
	kBeginEat,
	kEatEffect,
	kEndEat,
	kIlde,
	kDefault,
	kFirst
}
