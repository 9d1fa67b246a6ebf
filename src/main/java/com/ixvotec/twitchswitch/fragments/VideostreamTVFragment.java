/*
 * Empty abstract base fragment; subclasses get only what BaseFragment provides.
 */
package com.ixvotec.twitchswitch.fragments;

public abstract class VideostreamTVFragment extends BaseFragment {
}
