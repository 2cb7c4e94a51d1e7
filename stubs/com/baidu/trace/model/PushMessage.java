// Stand-in for the Baidu trace SDK's PushMessage: the stand-in service pushes no messages.
package com.baidu.trace.model;

public class PushMessage {
}
