package com.garnonia.ejbtest;

import com.garnonia.simplework.SimpleException;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 从命令行运行测试，并把结果写入结果文件<br>
 * 
 */
public class TextRunner {

	public static void main(String[] args) throws IOException {
		String result=null;
		String resultFile=null;
		if(args.length!=3){
			result="必须提供testClass、classPath和resultFile参数";
			// There is no result file to write to, so the message goes to the user.
			System.out.println(result);
			return;
		}else{
			try {

				// 测试类, 如：ejbtest.TestBean
				String testClass = args[0];
				// 本地的classpath路径，即待测试类实现类所放的路径 如:"d:/classes;d:/mytemp"
				String classPath = args[1];

				// resultFile is set before the run, so if the run throws, the stack trace can
				// still be written to it.
				resultFile=args[2];

			    TestFacade testRunner = new TestFacade();

				result = testRunner.run(testClass, classPath);
				  
			} catch (Exception e) {
				// On any exception the result file gets the stack trace instead of a result table.
				result=SimpleException.getStack(e);
			}
			

		}
		FileWriter file=new FileWriter(resultFile);
		file.write(result);
		file.close();
	}
}
