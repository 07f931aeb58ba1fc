/*
 * Declares an activity that adds nothing to ActionBarActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

public class InviteFriendsActivity extends ActionBarActivity {
}
