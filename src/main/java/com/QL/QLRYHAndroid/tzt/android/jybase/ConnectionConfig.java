/*
 * Holds the trading and quote host and port settings and the candidate host and port lists, stored
 * as NAME=value lines separated by CRLF in a DataFile. The constructor loads them straight away.
 * load parses the lines back into fields and falls back to reset when the file is empty or reading
 * fails, and save writes the same format. addHosts and addEntry extend the lists after isValidIp
 * or isValidPort checks, saving after each addition, and rotateHost walks the host lists to pick
 * the next host for the quote, trading or backup connection.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import java.util.ArrayList;

public class ConnectionConfig {

	// 存放交易的主机和端口
	public ArrayList<String> hosts = new ArrayList<String>();
	/**
	 * Filled and saved separately from hosts; nothing ties a port to a host by position.
	 */
	public ArrayList<String> ports = new ArrayList<String>();

	/**
	 * Neither load nor save reads or writes these; rotateHost with index 2 cycles through them and
	 * stores its pick in backupHost.
	 */
	public ArrayList<String> backupHosts = new ArrayList<String>();
	public String backupHost = "";

	public String extra = "";

	// 交易的主机和端口
	public int useMode = 0;
	public String jyHost = "";
	public String jyPort = "";
	public String hqHost = "";
	public String hqPort = "";

	public ConnectionConfig() {
		// Each new instance reads the stored file, so its fields reflect the last successful save.
		load();
	}

	// 读取配置文件
	public void load() {
		try {
			// 定义文件存储对象
			DataFile fDataFile = new DataFile(8, false);
			// 读文件中的所有数据
			byte[] bytesOfRecord = fDataFile.readAll();

			// The lists are replaced before parsing, so an empty file leaves them empty; reset,
			// which runs in that case, does not touch them.
			hosts = new ArrayList<String>();
			ports = new ArrayList<String>();

			if (bytesOfRecord != null && bytesOfRecord.length > 0) {
				String[] sArrayLine = AppConfig.split(new String(bytesOfRecord),
						"\r\n");
				for (int i = 0; i < sArrayLine.length; i++) {
					// Each prefix is followed by '=', which the substring offsets skip: "USE=" is
					// 4 characters, "JYHOST=" is 7 and "HOSTS=" is 6. A malformed USE value falls
					// back to 0.
					if (sArrayLine[i].startsWith("USE")) {
						try {
							useMode = Integer.parseInt(sArrayLine[i].substring(
									4, sArrayLine[i].length()));
						} catch (Exception e) {
							useMode = 0;
						}
					} else if (sArrayLine[i].startsWith("JYHOST")) {
						jyHost = sArrayLine[i].substring(7,
								sArrayLine[i].length());
					} else if (sArrayLine[i].startsWith("JYPORT")) {
						jyPort = sArrayLine[i].substring(7,
								sArrayLine[i].length());
					} else if (sArrayLine[i].startsWith("HQHOST")) {
						hqHost = sArrayLine[i].substring(7,
								sArrayLine[i].length());
					} else if (sArrayLine[i].startsWith("HQPORT")) {
						hqPort = sArrayLine[i].substring(7,
								sArrayLine[i].length());
					} else if (sArrayLine[i].startsWith("HOSTS")) {
						// A line "HOSTS=a,b" appends "a" and then "b"; PORTS lines are split the
						// same way.
						String[] sT = AppConfig.split(sArrayLine[i].substring(6),",");
						for(int j=0;j<sT.length;j++)
						{
							hosts.add(sT[j]);
						}
					} else if (sArrayLine[i].startsWith("PORTS")) {
						String[] sT = AppConfig.split(sArrayLine[i].substring(6),",");
						for(int j=0;j<sT.length;j++)
						{
							ports.add(sT[j]);
						}
					}
				}
			} else {
				// 初始为默认值
				reset();
			}

			// close is skipped when an exception is thrown earlier; the catch resets only the
			// scalar fields, and the lists may already hold part of the file.
			fDataFile.close();
		} catch (Exception e) {
			// 初始为默认值
			reset();
		}
	}

	// 保存结构自动保存
	public boolean save() {
		// Writes every scalar field and both lists in the format load reads; backupHosts,
		// backupHost and extra are not written. Any exception gives false.
		try {
			// 定义文件存储对象
			DataFile fDataFile = new DataFile(8, true);

			String sLine = "";
			// 保存交易主机配置
			sLine += "USE=" + useMode + "\r\n";
			sLine += "JYHOST=" + jyHost + "\r\n";
			sLine += "JYPORT=" + jyPort + "\r\n";
			sLine += "HQHOST=" + hqHost + "\r\n";
			sLine += "HQPORT=" + hqPort + "\r\n";

			sLine += "HOSTS=";
			// Joins the entries with no trailing comma: ["a","b"] becomes HOSTS=a,b, and an empty
			// list writes HOSTS= with nothing after it.
			for (int i = 0; i < hosts.size(); i++) {
				if (i == 0)
					sLine += hosts.get(i);
				else
					sLine += "," + hosts.get(i);
			}
			sLine += "\r\n";

			sLine += "PORTS=";
			for (int i = 0; i < ports.size(); i++) {
				if (i == 0)
					sLine += ports.get(i);
				else
					sLine += "," + ports.get(i);
			}
			sLine += "\r\n";

			fDataFile.writeText(sLine);

			fDataFile.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 初始为默认值
	public void reset() {
		// Clears only the scalar settings; hosts, ports and backupHosts stay as they are.
		useMode = 0;
		jyHost = "";
		jyPort = "";
		hqHost = "";
		hqPort = "";
	}

	// 增加配置IP地址或者端口
	public boolean addEntry(String entry_type, String sIP) {
		try {
			// A type other than H or P adds nothing but still rewrites the file; a null type
			// throws and returns false.
			if (entry_type.equals("H")) {
				hosts.add(sIP);
			} else if (entry_type.equals("P")) {
				ports.add(sIP);
			}
			if (save())
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	// 判断该IP地址是否可添加
	public boolean isValidIp(String sIP) {
		// 判断是否存在
		if(sIP!=null && (sIP.compareTo("") != 0))
		{
			// Null, empty or already-listed addresses are rejected; only hosts is checked, not
			// backupHosts.
			for (int i = 0; i < hosts.size(); i++) {
				if (sIP.compareTo(hosts.get(i)) == 0)
					return false;
			}
		}
		else
			return false;
		// 过滤非法IP
		if (!AppConfig.htcEnabled) {
			return true;
		} else {
			boolean bRet = false;
			String[] sTemp = AppConfig.split(sIP, ".");
			if (sTemp.length != 4 && sTemp.length != 6)
				return false;
			for (int i = 0; i < sTemp.length; i++) {
				try {
					int iTemp = Integer.parseInt(sTemp[i]);
					if (iTemp >= 0 && iTemp <= 255) {
						bRet = true;
					} else {
						bRet = false;
						break;
					}
				} catch (Exception e) {
					bRet = false;
					break;
				}
			}

			return bRet;
		}
	}

	// 判断该端口是否可添加
	public boolean isValidPort(String sPort) {
		// 判断是否存在
		for (int i = 0; i < ports.size(); i++) {
			// Rejects a port already in ports, then accepts any text of up to five characters that
			// parses as an int: 8080 passes, while 123456 and 80a fail.
			if (sPort.equals(ports.get(i)))
				return false;
		}
		// 过滤非法端口
		if (sPort.length() <= 5) {
			boolean bRet = true;
			try {
				Integer.parseInt(sPort);
			} catch (Exception e) {
				bRet = false;
			}

			return bRet;
		}

		return false;
	}

	public void addHosts(ArrayList<String> arrHosts) {
		if (arrHosts != null && arrHosts.size() > 0) {
			for (int i = 0; i < arrHosts.size(); i++) {
				String sHost = arrHosts.get(i);
				// isValidIp checks hosts again after each addEntry, so a duplicate within arrHosts
				// is added only once, and each accepted host rewrites the file.
				if (isValidIp(sHost)) {
					addEntry("H", sHost);
				}
			}
		}
	}

	/**
	 * Returns the first matching position in hosts, or in backupHosts when left is true, and -1
	 * for a null, empty or unlisted host.
	 */
	public int indexOf(String sHost, boolean left) {
		int iIndex = -1;
		if (sHost != null && (sHost.compareTo("") != 0)) {
			if (left == false) {
				if (hosts != null && hosts.size() > 0) {
					for (int i = 0; i < hosts.size(); i++) {
						if (sHost.compareTo(hosts.get(i)) == 0) {
							iIndex = i;
							break;
						}
					}
				}
			} else {
				if (backupHosts != null && backupHosts.size() > 0) {
					for (int i = 0; i < backupHosts.size(); i++) {
						if (sHost.compareTo(backupHosts.get(i)) == 0) {
							iIndex = i;
							break;
						}
					}
				}
			}
		}
		return iIndex;
	}

	public String rotateHost(String sHost, int index) {
		String resultHost = "";
		int iIndex = -1;
		// Finds the current host in the list chosen by index (backupHosts for 2, otherwise hosts)
		// and moves one past it, or starts from a random position when the host is not listed; the
		// position then wraps modulo the list size. Example: with hosts a,b,c and current host c
		// the position becomes 3 and then 0, so a is chosen. With useMode 2 the position stays -1
		// and the stored host is returned unchanged.
		if (useMode != 2) {
			iIndex = indexOf(sHost, index == 2 ? true : false);
			if (iIndex < 0) {
				// 随机
				iIndex = AppConfig.randomInt();
				// A negative random value is negated so that the modulo below gives a usable
				// position.
				if (iIndex < 0)
					iIndex = -iIndex;
			} else {
				iIndex++;
			}
			Logger.log("ReConnect", "SetNextHost" + iIndex);
			// With no host list (a new install's empty Systerm.cfg) the current host is kept.
			ArrayList<String> list = index == 2 ? this.backupHosts : this.hosts;
			// An empty list gives -1, which the bounds checks below treat as no change.
			iIndex = list.size() > 0 ? (iIndex) % list.size() : -1;
		}

		// Index 0 updates hqHost, 1 updates jyHost and 2 updates backupHost; any other value
		// changes no field and returns hqHost.
		if (index == 0) {
			if (hosts != null && hosts.size() > iIndex && iIndex >= 0) {
				this.hqHost = hosts.get(iIndex);
			}
			resultHost = this.hqHost;
		} else if (index == 1) {
			if (hosts != null && hosts.size() > iIndex && iIndex >= 0) {
				this.jyHost = hosts.get(iIndex);
			}
			resultHost = this.jyHost;
		} else if (index == 2) {// 优先主机
			if (backupHosts != null && backupHosts.size() > iIndex && iIndex >= 0) {
				this.backupHost = backupHosts.get(iIndex);
			}
			resultHost = this.backupHost;
		}else {
			resultHost = this.hqHost;
		}
		return resultHost;
	}
}
