// Stand-in for the NetEase IM UI kit (not rebuilt): the kit's contact list adapter; this app shows
// no kit contact list, so it is only the type its row holders name.
package com.netease.nim.uikit.business.contact.core.model;

public class ContactDataAdapter {
}
