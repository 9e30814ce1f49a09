package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postVideoUploaded when an inhaler video upload was reported: the recorder closes, the room and the open post reload.
 */
public class ConnectEvent {
}
