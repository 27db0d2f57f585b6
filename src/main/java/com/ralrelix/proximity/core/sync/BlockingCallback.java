package com.ralrelix.proximity.core.sync;

import com.ralrelix.internal.concurrent.ResultWaiter;

public class BlockingCallback extends ResultWaiter {
}
