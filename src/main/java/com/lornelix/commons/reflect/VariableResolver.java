/*
 * Resolves ${name} placeholders in template strings against a map of named objects. A template
 * that is exactly one placeholder yields the resolved object itself; otherwise each placeholder is
 * replaced by its value's string form, or removed. Names beginning with constant. or dbfunction.,
 * in any case, are literals: the text after the first dot, minus a trailing "}". Other names are
 * dotted paths. The first segment is a map key, and each later segment is either a property read
 * through its getter or a method call with integer or quoted string arguments, both done by
 * reflection.
 */
package com.lornelix.commons.reflect;

import com.lornelix.commons.BadConfigException;
import com.lornelix.commons.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

public class VariableResolver {
	public VariableResolver(){
	}
	/**
	 * 处理模板中的${XXX}类型变量。如果整个模板就是一个${XXX},返回变量对象本身;否则逐个替换其中的${XXX},不能识别的XXX以空串替换
	 * @param template
	 * @param transientVars 以变量为键、对象为值的MAP
	 * @return 变量对象或替换后的字符串
	 * @throws BadConfigException
	 */
	public Object translateVariables(String template,Map transientVars)throws BadConfigException{
		String temp = template.trim();
		//判断是否是${XXX}这种格式
		if(temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$',1)==-1){
			// Only a lone placeholder qualifies, because a second '$' anywhere sends the template
			// to replacement: "${a}" returns the object itself, while "x${a}" or "${a}${b}" return
			// strings.
			String var = temp.substring(2,temp.length()-1);
			//常量情况做特殊处理
			if(this.isConstant(var)){
				return this.getConstant(var);
			}
			return getVariableFromMaps(var,transientVars);
		}else{
			int x,y;
			while(true){
		        // Each pass takes the leftmost "${" and the first "}" after it, then rescans from
		        // the start, so text inserted from a value is scanned again; e.g. "id=${a}" with a
		        // = 5 becomes "id=5".
		        x = template.indexOf("${");
		        y = template.indexOf("}",x);
		        //已经没有可替换字符串,直接返回
		        if(x==-1 || y==-1){break;}
		        String var = template.substring(x+2,y);
		        String t = null;
		        Object o = this.isConstant(var) ? this.getConstant(var) : this.getVariableFromMaps(var,transientVars);
	        	if(o!=null){
	        		t = o.toString();
	        	}
	        	if(t != null) {
	        		template = template.substring(0,x)+t+template.substring(y+1);
	        	}else{
	        		// A null or unknown value leaves nothing in place of the placeholder.
	        		template = template.substring(0,x)+template.substring(y+1);
	            } 
			}
			return template;
		}
	}
	/**
	 * 表达式是否是数据库函数
	 * @param name
	 * @return
	 */
	public boolean isDbFunction(String name){
		if(name==null){return false;}
		// Case-insensitive, and matches the name with or without a leading "${".
		return name.toLowerCase().startsWith("dbfunction.") || name.toLowerCase().startsWith("${dbfunction.");
	}
	
	/**
	 * 获取表达式的数据库函数
	 * @param name
	 * @return
	 */
	public String getDbFunction(String name){
		if(name==null){return null;}
		String value = name;
		// Drops everything up to the first dot and one trailing "}", e.g. "${dbfunction.now()}"
		// gives "now()".
		int firstDot = value.indexOf('.');
		if(firstDot>=0){
			value = value.substring(firstDot+1);
		}
		if(value.endsWith("}")){
			value = value.substring(0,value.length()-1);
		}
		return value;
	}
	/**判断变量名称是否是常量，对于以constant.或dbfunction.开始的都是
	 * 
	 * @param name
	 * @return
	 */
	public boolean isConstant(String name){
		if(name==null){return false;}
		// dbfunction names also count as constants, so translateVariables returns their text
		// instead of looking them up.
		if(this.isDbFunction(name)){return true;}
		return name.toLowerCase().startsWith("constant.") || name.toLowerCase().startsWith("${constant.");
	}
	
	/**
	 * Same extraction as getDbFunction, e.g. "constant.ABC" gives "ABC".
	 */
	public String getConstant(String name){
		if(name==null){return null;}
		String value = name;
		int firstDot = value.indexOf('.');
		if(firstDot>=0){
			value = value.substring(firstDot+1);
		}
		if(value.endsWith("}")){
			value = value.substring(0,value.length()-1);
		}
		return value;
	}

	/**
	 * 取得实际的参数变量,如果不是返回值将为空
	 * @param name
	 * @return 返回为${XXX}中的XXX如果不是${XXX}这格式返回为Null
	 */
	public String getActualVarName(String name) {
		if(name==null){return null;}
		String temp = name.trim();
		//判断是否是${XXX}这种格式
		if(temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$',1)==-1){
			// e.g. " ${a.b} " gives "a.b", while "x${a}" gives null.
			String var = temp.substring(2,temp.length()-1);
			return var;
		}
		return null;
	}

	/**
	 *根据变量名称及变量的Map,找到具体的变量值
	 * @param var 变量名,以.分层
	 * @param transientVars 变量的MAP，第一层KEY为变量名(不以.分层的那一个)
	 * @return
	 */
	public Object getVariableFromMaps(String var, Map transientVars) throws BadConfigException{
		int firstDot = var.indexOf('.');
		String actualVar = var;
		//如果含有。说明是复合变量名，如$update1.name
		if(firstDot!=-1){
			actualVar = var.substring(0,firstDot);
		}
		//获取各层变量
		Object o = transientVars.get(actualVar);
		while(firstDot!=-1){
			// A null at any step of the path returns null instead of failing.
			if(o == null) {return null;}
			//取到里层的VAR
			var = var.substring(firstDot+1);
			firstDot = var.indexOf('.');
			if(firstDot==-1){
				actualVar = var;
			}else{
				actualVar = var.substring(0,firstDot);
			}
			//这是一个函数变量,需要先获得函数和参数
			if(actualVar.endsWith(")")){
				//截取参数开始标志
				int paramindex = actualVar.indexOf("(");
				// Segments are split at every dot, so a call's arguments cannot contain dots.
				String function = actualVar.substring(0, paramindex);
				//获取参数
				o = this.getVarFromFunction(o, function,getParamsFromFunctionName(actualVar));
			}else{
				o = this.getVarFromProperty(o,actualVar);
			}
		}
		return o;
	}
	
    /**
     * 获取字符串参数从函数名称
     * @param function 如:order(order , "@jdxs_no"),参数只能是整形和字符串类型,不能含义括号及逗号
     * @return 参数,Integer,String:对于字符串两边加了'符号,应该去掉
     */
    public Object[] getParamsFromFunctionName(String function){
        Vector vector = new Vector();
        // Reads between the first "(" and the first ")" and splits on commas; all-digit parts
        // become Integer, and the rest stay strings with their quotes, e.g. "f(2,'x')" gives [2,
        // "'x'"].
        int paramstart = function.indexOf("(");
        int paramend = function.indexOf(")");
        //得到参数序列。逗号分割
        String vars = function.substring(paramstart+1,paramend);
        //获取一个参数
        for(int sepindex=vars.indexOf(',');sepindex!=-1;sepindex=vars.indexOf(',')){
            String var = vars.substring(0,sepindex);
            //如果是正整型，就加入Integer值
            if(var.matches("\\d+")){
                vector.add(new Integer(var));
            }else{
            	vector.add(var);
            }
            //截将逗号前部分删除
            vars = vars.substring(sepindex+1);
            
        }
        //如果还有字符串，直接加入，此时因该是最后单个字符串了
        if((vars!=null && vars.length()>0) || vector.size()>0){
            //如果是正整型，就加入Integer值
            if(vars.matches("\\d+")){
                vector.add(new Integer(vars));
            }else{
            	vector.add(vars);
            }
        }
        // Empty parentheses give an empty array, but an empty last part after a comma is kept as
        // "", e.g. "f(1,)" gives [1, ""].
        return vector.toArray();
    }
    
    /**
	 * 通过调用函数得到里层对象的值
	 * @param obj 外层对象
	 * @param function 函数名称
	 * @param params 参数
	 * @return 得到的值
	 */
	public Object getVarFromFunction(Object obj,String function,Object[] params)throws BadConfigException{
		Object ret = null;
		try{
			if(params == null){params = new Object[0];}
			Class[] classes = new Class[params.length];
			// Integer arguments are matched as primitive int parameters and the rest by their
			// runtime class, so getMethod, which needs exact parameter types, will not find a
			// method declared with Integer or Object parameters.
			for(int i=0; i< params.length; i ++){
                //这种情况下说明是整形
                if(params[i].getClass().equals(Integer.class)){
                    //反射调用是时一定要将整形的类改为int类型
                	classes[i] = Integer.TYPE;
                }else {
                    classes[i] = params[i].getClass();
                    //如果参数包含"'"，去掉两边的字符
                    params[i] = StringUtil.trim(""+params[i],"'".charAt(0));
                }			
			}
			// getMethod sees only public methods, inherited ones included; lookup errors, invoke
			// errors and exceptions thrown by the method itself all become BadConfigException.
			Method m = obj.getClass().getMethod(function,classes);
			ret = m.invoke(obj,params);
		}catch(Exception e){
			throw new BadConfigException("获取函数"+function+"出错:"+e.getMessage());
		}
		return ret;
	}
	/**
	 *通过Get函数获取一个对象的里层属性值 
	 * @param obj 外层对象
	 * @param property 里层属性名
	 * @return 得到的值
	 */
	public Object getVarFromProperty(Object obj,String property)throws BadConfigException{
		// e.g. "name" becomes a call to getName() with no arguments.
		String getFunction = "get"+property.substring(0,1).toUpperCase()+property.substring(1);
		return this.getVarFromFunction(obj,getFunction,new Object[0]);
	}	
}
