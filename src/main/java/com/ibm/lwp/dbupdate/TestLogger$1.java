package com.ibm.lwp.dbupdate;

/*synthetic*/ class TestLogger$1 {}
