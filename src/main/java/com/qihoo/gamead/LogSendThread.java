/*
 * Uploads logs in a loop while the SDK context is set: first after five seconds, then every sixty.
 * A failed attempt is logged and the loop carries on.
 */
package com.qihoo.gamead;

class LogSendThread extends Thread
{
	@Override
	public void run()
	{
		// 是否是第一次执行
		boolean isFirstTime = true;

		while (AdSession.appContext != null)
		{
			try
			{
				if (isFirstTime)
				{
					// 只进行一次快速Log传送
					isFirstTime = false;

					sleep(5 * 1000);
				}
				else
				{
					sleep(60 * 1000);
				}

				AdSession.uploadLogs(AdSession.appContext);

			}
			catch (Exception ex)
			{
				LogUtil.warn(AdSession.tag, ex);
			}
			catch (Error err)
			{
				LogUtil.error(AdSession.tag, err);
			}
		}

	}
}
