package cn.uc.gamesdk;

public final class R {
	public static final class xml {
		public static final int sdk_file_paths = 0x7f050001;
	}
	public static final class string {
		/** 
Application's name. 
 */
        public static final int app_name = 0x7f070023;
    }
	public static final class layout {
		/** 
--------------加载界面------------- 

 Loading View definition file. 

 */
        public static final int loading_view = 0x7f030023;
    }
	public static final class id {
		public static final int iv_icon = 0x7f0c00c5;
		public static final int ll_content = 0x7f0c00c4;
		public static final int tv_text = 0x7f0c00c6;
    }
	public static final class drawable {
		public static final int bg_loading_view = 0x7f020053;
		public static final int sdk_init_loading = 0x7f020061;
    }
}
