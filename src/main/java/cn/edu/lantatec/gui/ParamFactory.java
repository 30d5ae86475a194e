/*
 * Maps a numeric convert-operation code to a table of parameter rows, each holding a label and its
 * default value as text. getParam picks a builder by code, and several codes can share one
 * builder. Unknown codes give null. Each builder makes a new array on every call.
 */
package cn.edu.lantatec.gui;

/**
 * A factory class for parameters needed by different types of convert
 * operations.
 * 参数工厂
 */
public class ParamFactory {


    /**
     * Get parameters of different convert function.
     * 参数工厂的获取，根据不同的类型获取不同格式
     * @param type
     *      操作类型
     * @return String[][]
     *      参数配置
     */
    public static String[][] getParam(int type) {
    	// Codes 501, 502, 601 and 602 all return the same kind of table, and any other unlisted
    	// code returns null, so callers must check the result before using it.
    	switch(type){
    	case 101:
    		return fq2fq();
    	case 102:
    		return fq2sam();
    	case 400:
    		return tb2fa();
    	case 501:
    	case 502:
    	case 601:
    	case 602:
    		return sam2fa();
    	case 700:
    		return psl2sam();
    	case 1000:
    		return wig2bed();
    	default:
    		return null;
    	}

    }

    /**
     * fastq2fastq参数的获取（基于不同质量格式的转换）
     * @return
     */
	private static String[][] fq2fq(){
    	// Each row is {label, default value}, and both quality types start at "0".
    	return new String[][]{
                {"Input Qual Type","0"},
                {"Output Qual Type","0"}
        };
    }
	
	 /**
     * fastq转为sam参数的获取
     * @return
     */
    private static String[][] fq2sam(){
    	// An empty string means the field starts with no default value.
    	return new String[][]{
                {"Second read if paired end",""},
                {"Input Quality","0"},
                {"Read Group Name","A"},
                {"Sample Name","Sample Name"}, 
                {"Library Name",""},
                {"PlatForm Unit",""},
                {"PlatForm",""},
                {"Sequence Center",""},
                {"Predicted Insert Size",""},
                {"Description",""}
        };
    }

    /**
     * ToFasta格式的参数获取
     * @return
     */
    private static String[][] tb2fa(){
        // The boolean default is kept as the text "false".
        return new String[][] {
                {"Each seq in one file","false"}
        };
    }
    
    private static String[][] sam2fa(){
    	return new String[][]{
    			{"Second End Fasta",""},
    			{"Output per Read Group","false"},
    			{"Re-reverse","true"},
    			{"Include Non-PF Reads","false"},
    			{"Clipping Attrbute",""},
    			{"Clipping Action",""},
    			{"Read 1 Trim","0"},
    			{"Read 1 Max Bases to Write",""},
    			{"Read 2 Trim","0"},
    			{"Read 2 Max Bases to Write",""}
    			
    	};
    }
    
    private static String[][] psl2sam(){
    	return new String[][] {
    			{"Match","1"},
    			{"MisMatch","2"},
    			{"Open","5"},
    			{"Extention","2"}
    			};
    }

    private static String[][] wig2bed(){
    	// A single-row table whose Threshold defaults to "0".
    	return new String[][] {
    			{"Threshold","0"}
    			};
    }
}
