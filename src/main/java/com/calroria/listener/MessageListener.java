/*
 * Adapts the SDK message listener to the app's IMMessage type. Each SDK callback wraps every
 * EMMessage in a new IMMessage, keeping list order, and forwards the result to the matching
 * abstract method. Subclasses implement the five IMMessage methods, and the change object in
 * onChanged is passed on untouched. No thread switching happens here, so subclass methods run on
 * whatever thread the SDK calls from.
 */
package com.calroria.listener;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.calroria.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListener implements EMMessageListener {
  public abstract void onReceived(List<IMMessage> messages);

  public abstract void onCmdReceived(List<IMMessage> messages);

  public abstract void onChanged(IMMessage message, Object change);

  public abstract void onRead(List<IMMessage> messages);

  public abstract void onDelivered(List<IMMessage> messages);

  @Override
  public void onMessageReceived(List<EMMessage> messages) {
    // A fresh list is built for each callback, so subclasses may keep or change it without
    // touching the SDK's list.
    List<IMMessage> imMessages = new ArrayList<IMMessage>();

    for (EMMessage message : messages) {
      imMessages.add(new IMMessage(message));
    }

    onReceived(imMessages);
  }

  @Override
  public void onCmdMessageReceived(List<EMMessage> messages) {
    List<IMMessage> imMessages = new ArrayList<IMMessage>();

    for (EMMessage message : messages) {
      imMessages.add(new IMMessage(message));
    }

    onCmdReceived(imMessages);
  }

  @Override
  public void onMessageChanged(EMMessage message, Object change) {
    onChanged(new IMMessage(message), change);
  }

  @Override
  public void onMessageRead(List<EMMessage> messages) {
    List<IMMessage> imMessages = new ArrayList<IMMessage>();

    for (EMMessage message : messages) {
      imMessages.add(new IMMessage(message));
    }

    onRead(imMessages);
  }

  @Override
  public void onMessageDelivered(List<EMMessage> messages) {
    List<IMMessage> imMessages = new ArrayList<IMMessage>();

    for (EMMessage message : messages) {
      imMessages.add(new IMMessage(message));
    }

    onDelivered(imMessages);
  }
}
