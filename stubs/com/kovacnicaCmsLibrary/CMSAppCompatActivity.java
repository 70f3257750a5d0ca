/*
 * Stand-in for the CMS ad SDK's AppCompat activity: the same serverless screen base as CMSActivity
 * (the stand-in needs no AppCompat).
 */
package com.kovacnicaCmsLibrary;

public class CMSAppCompatActivity extends CMSActivity {
}
